/*
 * Builds the TapTap sign-in permission scopes from the XD config and clears TapTap web
 * authorization cookies. getXDConfigTapPermissionList supplies the configured permission keys, and
 * the scope-list builder turns those keys into PermissionScopeConfig entries named from a lazily
 * built map. getSelectedPermissionsArray then reduces such a list back to the keys whose
 * isSelected flag is set. The object holds no mutable state.
 */
package com.xd.intl.account.utils

import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.taptap.sdk.RegionType
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import java.util.Vector

internal object TapOneKeySignInHelper {
    /**
     * Built on first use, so the tapSrcStr lookups run only when a scope list is requested.
     * "readonly_whitelist" reuses the public-info name.
     */
    private val permissionConfig: Map<String, String> by lazy {
        mapOf(
            "public_profile" to "tap_permission_name_public_info".tapSrcStr(),
            "basic_info" to "tap_permission_name_basic_info".tapSrcStr(),
            "friend" to "tap_permission_name_friends_info".tapSrcStr(),
            "phone" to "tap_permission_name_phone".tapSrcStr(),
            "readonly_whitelist" to "tap_permission_name_public_info".tapSrcStr()
        )
    }

    private const val SCOPE_PHONE = "phone"

    @JvmStatic
    fun getXDConfigTapPermissionList(): Array<String> {
        // ifEmpty turns an empty configured list into null, so a missing list and an empty list
        // both fall back to ["public_profile"].
        return XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.permissionList?.ifEmpty { null }?.toTypedArray() ?: arrayOf("public_profile")
    }

    @JvmStatic
    fun isSingleBasicInfoPermission(): Boolean {
        // True only when the list is exactly ["basic_info"]. For example, ["basic_info", "phone"]
        // gives false, and the default ["public_profile"] also gives false.
        return getXDConfigTapPermissionList().size == 1 && "basic_info" in getXDConfigTapPermissionList()
    }


    /**
     * 清除 TapTap Web 授权 Cookie。
     */
    @JvmStatic
    fun clearTapWebAuthCookie() {
        // Any Throwable raised in these steps is caught and ignored, so callers never see a
        // failure.
        try {
            // Cookies are read and overwritten only for the CN region's authorize URL.
            val region = RegionType.CN
            val url = region.authorizeUrl()
            val cookieManager = CookieManager.getInstance()
            val cookieSyncManager = CookieSyncManager.createInstance(LifeUtil.getApp().applicationContext)
            // delete tap cookies
            val cookieString = cookieManager.getCookie(url)
            // For example, "a=1; b=2" splits into "a=1" and " b=2", which are trimmed and cut at
            // "=" to give the keys "a" and "b".
            val cookieArrayStrings = cookieString?.split(";") ?: emptyList()
            val cookieVector = Vector<String>(cookieArrayStrings.size)
            for (i in cookieArrayStrings) {
                val cookieKey = i.trim().split("=")
                cookieVector.add(cookieKey[0])
            }
            for (item in cookieVector) {
                // Each key is first set to an empty value for that URL, before the whole store is
                // wiped below.
                cookieManager.setCookie(url, "$item=")
            }
            // This clears every cookie in the WebView store, not only TapTap's. The callback only
            // logs the result.
            cookieManager.removeAllCookies { isSuccess ->
                XDLogger.i("TapOneKeySignInHelper clearTapWebAuthCookie: remove all cookies success: $isSuccess")
            }
            cookieSyncManager.sync()
        } catch (ex: Throwable) {
        }
    }

    @JvmStatic
    fun getPermissionScopeConfigList(permissionArray: Array<String>? = getXDConfigTapPermissionList()): List<PermissionScopeConfig>? {
        val permissionList = mutableListOf<PermissionScopeConfig>()
        if (permissionArray != null) {
            for (permission in permissionArray) {
                // "public_profile" sets isNecessary to false explicitly, known keys use the
                // constructor defaults, and unknown keys pass false as the third positional
                // argument.
                val permissionScopeConfig = when {
                    "public_profile" == permission -> {
                        PermissionScopeConfig(permission, permissionConfig[permission], isNecessary = false)
                    }

                    permissionConfig.containsKey(permission) -> {
                        PermissionScopeConfig(permission, permissionConfig[permission])
                    }

                    else -> {
                        PermissionScopeConfig(permission, permissionConfig[permission], false)
                    }
                }
                permissionList.add(permissionScopeConfig)
            }
            return permissionList
        }
        return null
    }

    @JvmStatic
    fun getSelectedPermissionsArray(permissionList: List<PermissionScopeConfig>?): Array<String>? {
        return if (permissionList != null) {
            // Null input gives null, while an empty or fully unselected list gives an empty array.
            permissionList.filter { it.isSelected }.map { it.permissionKey }.toTypedArray()
        } else {
            null
        }
    }
}
