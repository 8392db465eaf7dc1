/*
 * One TapTap permission the game asks for: its key, its shown name, whether it is chosen and
 * whether the sign-in needs it. tapSrcStr looks a permission name key up in the SDK's strings.
 */
package com.xd.intl.account.utils

import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res

data class PermissionScopeConfig(
    val permissionKey: String,
    val permissionName: String?,
    var isSelected: Boolean = true,
    val isNecessary: Boolean = true
)

internal fun String.tapSrcStr(): String = Res.getStringValue(LifeUtil.getApp(), this)
