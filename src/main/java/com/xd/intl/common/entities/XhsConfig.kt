/*
 * Gson model for the Android app id read from the "app_id_android" field.
 */
package com.xd.intl.common.entities

import com.google.gson.annotations.SerializedName

data class XhsConfig(
    @SerializedName("app_id_android")
    val appId: String?
)
