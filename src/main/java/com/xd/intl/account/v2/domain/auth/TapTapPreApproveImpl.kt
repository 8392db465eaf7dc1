/*
 * Wraps a TapTap login in a Single in the same way TapTapAuthImpl does, but adds a pre-approve
 * flow for the CN region. In CN it turns pre-approval on, clears the TapWeb cookie, and then picks
 * one of two paths. If TapTap is installed or the phone one-key environment is unavailable, a
 * confirm dialog decides whether login starts. Otherwise the SDK's client-login callback is routed
 * into the one-key sign-in and login starts at once. Outside CN, login starts directly. A one-key
 * attempt that yields neither a token nor a switch opens a confirm activity, whose listener either
 * continues or cancels the web login.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
import android.content.Intent

import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.LoginManager
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.TapPhoneLoginManager
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.tds.common.utils.TapGameUtil
import com.xd.intl.account.callback.IGetOneKeySignInTokenCallback
import com.xd.intl.account.callback.SwitchType
import com.xd.intl.account.ui.TapTapSignInConfirmActivity
import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.utils.TapSignInConfirmManager
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

import io.reactivex.Single
import io.reactivex.SingleEmitter

class TapTapPreApproveImpl : AuthTask {

    /**
     * Internal and shared with the dialog listeners. Callbacks read it only when a result arrives,
     * so the latest subscription receives every pending result.
     */
    internal var resultEmitter: SingleEmitter<UnionToken>? = null

    private fun generateTapLoginResultCallback(): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(token: AccessToken?) {
                // For a disposed emitter, nothing is emitted, and the login is still released.
                if (resultEmitter != null && resultEmitter!!.isDisposed) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                // A null token gives null kid and mac_key and an empty scope string.
                resultEmitter?.safeOnSuccess(
                    TapUnionToken(
                        LoginEntryType.TAP_TAP.type,
                        token?.kid,
                        token?.mac_key,
                        convertTapAccessToken(token)
                    )
                )
                // Detaches both SDK callbacks and switches pre-approval back off after the emit.
                releaseTapLogin()
            }

            override fun onLoginCancel() {
                if (resultEmitter != null && resultEmitter!!.isDisposed) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                resultEmitter?.safeOnError(LoginException.CancelException())
                releaseTapLogin()
            }

            override fun onLoginError(e: AccountGlobalError?) {
                if (resultEmitter != null && resultEmitter!!.isDisposed) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                // A null error becomes "unknown error" in the exception message.
                resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException(e?.toJsonString() ?: "unknown error"))
                releaseTapLogin()
            }
        }
    }

    /**
     * Comma-joins scopes in iteration order, e.g. {"x","y"} gives "x,y". A null or empty set gives
     * "".
     */
    private fun convertTapAccessToken(token: AccessToken?): String {
        return StringBuilder().apply {
            token?.scopeSet?.takeIf {
                it.isNotEmpty()
            }?.forEachIndexed { index, s ->
                append(s)
                if (index != token.scopeSet.size - 1) {
                    append(",")
                }
            }
        }.toString()
    }

    /**
     * Called after every callback outcome and from the dialog's cancel path. It turns off the
     * pre-approval that authorize enabled.
     */
    internal fun releaseTapLogin() {
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().setPreApproved(false)
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // do nothing
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // With a null activity nothing starts and the Single never emits.
        return Single.create {
            this.resultEmitter = it
            fragment.activity?.let { activity ->
                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                    LoginManager.getInstance().setPreApproved(true)
                    // In CN the cookie is cleared every time, whether or not TapTap is installed.
                    TapOneKeySignInHelper.clearTapWebAuthCookie()
                    // Each availability check here is a separate service call. The else branch
                    // queries the environment again rather than reusing this result.
                    if (TapGameUtil.isTapTapInstalled(activity) || !isAliPhoneAuthEnvAvailable()) {
                        // 先弹出确认框，由用户确认后再发起 TapTap 登录
                        val dialog = TapTapSignInConfirmDialogFragment.newInstance(
                            object : TapSignInConfirmManager.SignInConfirmListener {
                                override fun onConfirm() {
                                    startTapLogin(activity, TapOneKeySignInHelper.getXDConfigTapPermissionList())
                                }

                                override fun onCancel() {
                                    // Declining the dialog fails the Single with CancelException,
                                    // and unlike the SDK callbacks it does not check for disposal
                                    // first.
                                    resultEmitter?.safeOnError(LoginException.CancelException())
                                    releaseTapLogin()
                                }
                            }
                        )
                        // The dialog was just created, so this guard only stops a show on an
                        // instance that is already attached.
                        if (!dialog.isAdded) {
                            dialog.show(activity.fragmentManager, "TapTapSignInConfirmDialogFragment")
                        }
                    } else {
                        if (isAliPhoneAuthEnvAvailable()) {
                            TapPhoneLoginManager
                                .getInstance()
                                .registerClientLoginCallback2 { permissions ->
                                    getAliPhoneAuthToken(activity, permissions)
                                }
                        }
                        // Login starts whether or not the fallback callback was registered.
                        startTapLogin(activity, TapOneKeySignInHelper.getXDConfigTapPermissionList())
                    }
                } else {
                    startTapLogin(activity, TapOneKeySignInHelper.getXDConfigTapPermissionList())
                }

            }
        }
    }

    /**
     * A fresh callback is registered before the start so it is in place for the result. Both the
     * dialog path and the direct paths go through here.
     */
    internal fun startTapLogin(activity: Activity, permissions: Array<String>) {
        TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
        TapLoginHelper.startTapLogin(
            activity,
            *permissions
        )
    }

    @Suppress("TooGenericExceptionCaught")
    private fun isAliPhoneAuthEnvAvailable(): Boolean {
        // An IscException counts as unavailable, and a non-Boolean result fails the cast.
        return try {
            IscServiceManager.service(
                "XDThirdLoginCN"
            )
                .method("isEnvAvailable")
                .call() as Boolean
        } catch (e: IscException) {
            XDLogger.w("get ali phone auth current process available error: $e")
            false
        }
    }

    /**
     * The activity is needed only to launch the confirm page when there is no token and no switch.
     */
    private fun continueWebLogin(
        activity: Activity,
        token: String?,
        switchType: SwitchType?,
        extras: String?,
        permissions: Array<String>?
    ) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.i(
                "onTokenResult: $token, onLoginSwitch: $switchType, " +
                        "extras: $extras, permissions: ${permissions?.contentToString()}"
            )
        }

        // A non-empty token is logged as "sso_success" and used to resume the web login.
        if (!token.isNullOrEmpty()) {
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let {
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
                it.continueWebLogin(token, switchType?.type, *(permissions ?: arrayOf()))
            }
        } else {
            // A failed service call also arrives here, with a null token and a null switch.
            if (switchType == null) {
                // 无 token 且未切换登录方式时，交由确认页让用户决定是否继续 Web 登录
                TapSignInConfirmManager
                    .instance
                    .registerSignInConfirmListener(object : TapSignInConfirmManager.SignInConfirmListener {
                        // Confirming continues the web login with no token, no type and no
                        // permissions, and logs "sso_fail".
                        override fun onConfirm() {
                            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let {
                                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_fail", extras)
                                it.continueWebLogin(null, null)
                            }
                        }

                        override fun onCancel() {
                            // Declining cancels the SDK phone login and leaves resultEmitter
                            // untouched.
                            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.cancelLogin()
                        }
                    })
                // The listener is registered before the page starts, so it is in place whenever
                // the user answers.
                activity.startActivity(
                    Intent(
                        activity,
                        TapTapSignInConfirmActivity::class.java
                    )
                )
            } else {
                TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let {
                    // Switch2Phone gives "sso_phone" and Switch2Email gives "sso_email". Any other
                    // switch gives "sso_fail".
                    val resultTag = when (switchType) {
                        is SwitchType.Switch2Phone -> "sso_phone"
                        is SwitchType.Switch2Email -> "sso_email"
                        else -> "sso_fail"
                    }
                    LoginLogger.getInstance().continueTapTapWebLoginPage(resultTag, extras)
                    // switchType is non-null in this branch. A null permission array becomes
                    // empty.
                    it.continueWebLogin(null, switchType.type, *(permissions ?: arrayOf()))
                }
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun getAliPhoneAuthToken(activity: Activity, permissions: Array<String>?) {
        try {
            IscServiceManager.service("XDThirdLoginCN")
                .method("startAliOneKeySignIn")
                .call(activity, permissions, object : IGetOneKeySignInTokenCallback {
                    override fun onTokenResult(token: String?, extras: String?, scopes: Array<String>?) {
                        // The returned scopes are dropped, and the originally requested
                        // permissions are forwarded.
                        continueWebLogin(activity, token, null, extras, permissions)
                    }

                    override fun onLoginSwitch(switchType: SwitchType) {
                        continueWebLogin(activity, null, switchType, null, null)
                    }

                    // A one-key cancel cancels the SDK phone login directly, without the confirm
                    // page.
                    override fun onLoginCancel() {
                        TapPhoneLoginManager.getInstance().phoneLoginCallback2?.cancelLogin()
                    }
                })
        } catch (e: IscException) {
            // The error text goes in extras. With no token and no switch, the flow ends at the
            // confirm page.
            val errorMsg = "get ali phone auth token error: $e"
            XDLogger.w(errorMsg)
            continueWebLogin(activity, null, null, errorMsg, null)
        }
    }
}
