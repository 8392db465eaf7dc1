/*
 * Holds one region and area-code option. Only isSelected is mutable; it defaults to false and
 * carries Gson's @Expose.
 */
package com.xd.intl.account.v2.bean

import com.google.gson.annotations.Expose

data class AreaCodeInfo(
        val region: String?,
        val regionName: String?,
        val areaCode: String?,
        val areaCodeName: String?,
        @Expose
        var isSelected: Boolean = false
)
