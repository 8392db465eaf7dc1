/*
 * The bridge to the maker's SDK, which a game may leave out: init with the tapsdk config, its
 * language, and its signed-in user (reached by reflection, since only games that ship the user
 * module have those classes).
 */
package com.xd.intl.common.utils

import android.app.Activity
import com.tapsdk.bootstrap.TapBootstrap
import com.xd.intl.common.entities.TapSdkConfig

object TapSDKHelper {
    private const val TDS_USER_CLASS = "com.tapsdk.bootstrap.account.TDSUser"
    private const val LC_USER_CLASS = "com.tapsdk.lc.LCUser"

    /**
     * A null config or an empty client id skips init. A game without TapSDK classes fails here
     * with NoClassDefFoundError, which is logged; other errors propagate.
     */
    fun initTapSDK(activity: Activity, tapSdkConfig: TapSdkConfig?, channel: String) {
        if (tapSdkConfig == null || tapSdkConfig.clientId.isNullOrEmpty()) {
            XDLogger.i("tapsdk config is empty, skip init TapSDK")
            return
        }
        try {
            // TapDB is enabled only when tapDBConfig exists and its enable is true; a null
            // tapDBConfig passes false and null properties.
            TapBootstrap.init(
                activity, tapSdkConfig.clientId, channel, tapSdkConfig.permissionList,
                tapSdkConfig.tapDBConfig?.enable == true, tapSdkConfig.tapDBConfig?.deviceLoginProperties
            )
        } catch (t: NoClassDefFoundError) {
            XDLogger.w("TapSDK not found: ${t.message}")
        }
    }

    fun setupTapSDKLanguage(languageId: Int) {
        try {
            TapBootstrap.setPreferredLanguage(languageId)
        } catch (t: NoClassDefFoundError) {
            XDLogger.w("TapSDK not found: ${t.message}")
        }
    }

    /**
     * Checks only that the class can be loaded; ClassNotFoundException gives false.
     */
    fun hasTDSUserClz(): Boolean = try {
        Class.forName(TDS_USER_CLASS)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    /**
     * Calls the static getCurrentUser through reflection; the result may be null, which callers
     * handle.
     */
    private fun currentTDSUser(): Any? =
        Class.forName(TDS_USER_CLASS).getMethod("getCurrentUser").invoke(null)

    fun userIdEqualsTDSUserId(userId: String?): Boolean = try {
        val user = currentTDSUser()
        // Kotlin == calls equals on the reflected object id, so a null userId matches only a null
        // id. Any reflection failure, including a missing class, gives false.
        user != null && user.javaClass.getMethod("getObjectId").invoke(user) == userId
    } catch (e: Exception) {
        XDLogger.w("read TDS user error: ${e.message}")
        false
    }

    fun createTDSUserWithSessionToken(sessionToken: String?, userId: String?) {
        try {
            // Invokes the static createWithSessionToken(Class, String, String) with the TDSUser
            // class, then the user id, then the token, in that order. Failures are logged and
            // swallowed.
            Class.forName(LC_USER_CLASS)
                .getMethod("createWithSessionToken", Class::class.java, String::class.java, String::class.java)
                .invoke(null, Class.forName(TDS_USER_CLASS), userId, sessionToken)
        } catch (e: Exception) {
            XDLogger.w("create TDS user error: ${e.message}")
        }
    }

    fun tdsUserLogout() {
        // Checking first keeps a game without the user module from logging a failure on every
        // logout.
        if (!hasTDSUserClz()) return
        try {
            Class.forName(TDS_USER_CLASS).getMethod("logOut").invoke(null)
        } catch (e: Exception) {
            XDLogger.w("TDS user logout error: ${e.message}")
        }
    }
}
