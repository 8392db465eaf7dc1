/*
 * Keeps a login flag on a lazily created singleton and runs logout across the global user store,
 * the authorization token and TapSDK. The optional user-facing steps come first, then agreement
 * data is cleared while a user is still stored. Store logout, token clearing, TapSDK logout and
 * the flag reset always follow.
 */
package com.xd.intl.account.utils

import android.app.Activity
import com.xd.intl.account.XDGAccount
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.ToastUtils

internal class UserManager private constructor() {
    var isLogin = false
        private set

    fun setUserLogin(isLogin: Boolean) {
        this.isLogin = isLogin
    }

    companion object {
        val instance: UserManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserManager() }

        /**
         * 退出登录
         */
        fun logout(activity: Activity?, logoutType: String, isNeedShowInfo: Boolean = false) {
            // The logout log, the toast (which needs a non-null activity) and the status callback
            // run only when isNeedShowInfo is true.
            if (isNeedShowInfo) {
                LoginLogger.getInstance().logout(logoutType)
                activity?.apply {
                    ToastUtils.showShort(this, Res.getStringValue(this, "tds_logout"))
                }
                XDGAccount.getUserStatusChangeCallback()?.userStatusChange(36865, "")
            }
            // This needs both a current user and a non-null activity, and the completion callback
            // does nothing.
            if (GlobalUserStore.currentXDUser != null && activity != null) {
                // Clear the current user's agreement data before logging out
                AgreementManager.instance.clear(activity) {
                }
            }
            // These cleanup steps run on every call, even with a null activity or no current user.
            GlobalUserStore.logout()
            TDSXDGAuthorizationComponent.clearToken()
            TapSDKHelper.tdsUserLogout()
            instance.setUserLogin(false)
        }
    }
}
