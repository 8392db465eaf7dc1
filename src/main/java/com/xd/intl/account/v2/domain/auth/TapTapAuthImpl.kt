/*
 * Bridges a TapTap login into an RxJava Single that yields a UnionToken. authorize saves the
 * subscription's emitter in a field and resets pre-approval. In the CN region it may also register
 * a phone one-key fallback and clear the TapWeb cookie. It then registers a result callback and
 * starts the TapTap login. That callback later completes or fails the saved emitter and
 * unregisters every login callback. When the fallback is registered, the SDK's client-login
 * callback runs the cross-module one-key sign-in, and continueWebLogin hands the outcome back to
 * the SDK's pending web login.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
import android.content.Context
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
import com.xd.intl.account.utils.TapOneKeySignInHelper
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

class TapTapAuthImpl : AuthTask {

    /**
     * Points at the emitter of the most recent subscription. Callbacks read it only when a result
     * arrives, so a later authorize call redirects results that are still pending.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    private fun generateTapLoginResultCallback(): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(token: AccessToken?) {
                // A disposed emitter means the subscriber has stopped listening; nothing is
                // emitted, and the login is still released.
                if (resultEmitter != null && resultEmitter!!.isDisposed) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                // A null token gives null kid and mac_key and an empty scope string. The
                // comma-joined scopes go in the last field.
                resultEmitter?.safeOnSuccess(
                    TapUnionToken(
                        LoginEntryType.TAP_TAP.type,
                        token?.kid,
                        token?.mac_key,
                        convertTapAccessToken(token)
                    )
                )
                // Runs after the emit, so both SDK callbacks are detached and pre-approval is back
                // to false before the next authorize.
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
                // The SDK error is serialised to JSON for the message. A null error becomes
                // "unknown error".
                resultEmitter?.safeOnError(LoginException.ThirdPartyAuthException(e?.toJsonString() ?: "unknown error"))
                releaseTapLogin()
            }
        }
    }

    /**
     * Joins scopes in set iteration order, e.g. {"a","b"} gives "a,b". A null token, a null set or
     * an empty set all give "".
     */
    private fun convertTapAccessToken(token: AccessToken?): String {
        return StringBuilder().apply {
            token?.scopeSet?.takeIf {
                it.isNotEmpty()
            }?.forEachIndexed { index, s ->
                append(s)
                // Keeps a comma off the last element.
                if (index != token.scopeSet.size - 1) {
                    append(",")
                }
            }
        }.toString()
    }

    private fun releaseTapLogin() {
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().setPreApproved(false)
    }

    /**
     * Activity results are unused here. Outcomes arrive only through the callback registered in
     * authorize.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // Runs on each subscribe, and each subscribe overwrites resultEmitter.
        return Single.create {
            this.resultEmitter = it
            LoginManager.getInstance().setPreApproved(false)
            // With a detached fragment the activity is null, nothing starts, and the Single never
            // emits.
            fragment.activity?.let { activity ->
                registerAliAuthFallbackLoginCallback(activity)
                clearTapWebAuthCookie(activity)
                // The fallback and the cookie reset are set up before the callback is registered
                // and login starts.
                TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
                TapLoginHelper.startTapLogin(
                    activity,
                    *TapOneKeySignInHelper.getXDConfigTapPermissionList()
                )
            }
        }
    }

    private fun clearTapWebAuthCookie(context: Context) {
        // CN 区且未安装 TapTap 时，清空一次 TapWeb 登录态 cookie
        if (XDConfigManager.getInstance().isRegionTypeCN() &&
            !TapGameUtil.isTapTapInstalled(context)) {
            TapOneKeySignInHelper.clearTapWebAuthCookie()
        }
    }

    /**
     * CN 区且阿里一键登录环境可用时，注册客户端登录回调，由阿里一键登录兜底，
     * 再根据其结果手动继续 Web 登录流程。
     */
    @Suppress("TooGenericExceptionCaught")
    private fun registerAliAuthFallbackLoginCallback(activity: Activity) {
        // Outside CN no fallback is registered.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            return
        }
        // The named service reports availability, and its result is cast to Boolean. An
        // IscException counts as unavailable.
        val isAliPhoneAuthEnvAvailable = try {
            IscServiceManager.service(
                "XDThirdLoginCN"
            )
                .method("isEnvAvailable")
                .call() as Boolean
        } catch (e: IscException) {
            XDLogger.w("get ali phone auth current process available error: $e")
            false
        }
        if (isAliPhoneAuthEnvAvailable) {
            // The SDK passes the requested permissions to this lambda, which forwards them to the
            // one-key sign-in.
            TapPhoneLoginManager.getInstance().registerClientLoginCallback2 {
                startAliAuthFallbackLogin(activity, it)
            }
        }
    }
    /**
     * If phoneLoginCallback2 is null, none of the branches log or continue anything.
     */
    private fun continueWebLogin(token: String?, switchType: SwitchType?, extras: String?, permissions: Array<String>?) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.i(
                "onTokenResult: $token, onLoginSwitch: $switchType, extras: $extras, permissions: ${permissions?.contentToString()}"
            )
        }
        // A non-empty token is logged as "sso_success" and passed on to resume the web login.
        if (!token.isNullOrEmpty()) {
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let {
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
                it.continueWebLogin(token, switchType?.type, *(permissions ?: arrayOf()))
            }
        } else {
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let {
                // Switch2Phone gives "sso_phone" and Switch2Email gives "sso_email". A null switch
                // or any other type gives "sso_fail". The web login then continues without a
                // token.
                val resultTag = when (switchType) {
                    is SwitchType.Switch2Phone -> "sso_phone"
                    is SwitchType.Switch2Email -> "sso_email"
                    else -> "sso_fail"
                }
                LoginLogger.getInstance().continueTapTapWebLoginPage(resultTag, extras)
                it.continueWebLogin(null, switchType?.type, *(permissions ?: arrayOf()))
            }
        }
    }
    @Suppress("TooGenericExceptionCaught")
    private fun startAliAuthFallbackLogin(activity: Activity, permissions: Array<String>?){
        // Any IscException from the service call lands in the catch. It resumes the web login with
        // no token and the error text as extras, so the result is logged as "sso_fail".
        try {
            IscServiceManager.service("XDThirdLoginCN")
                .method("startAliOneKeySignIn")
                .call(activity, permissions, object : IGetOneKeySignInTokenCallback {
                    override fun onTokenResult(token: String?, extras: String?, scopes: Array<String>?) {
                        // The returned scopes are ignored. The permissions originally requested
                        // are passed on instead.
                        continueWebLogin(token, null, extras, permissions)
                    }

                    override fun onLoginSwitch(switchType: SwitchType) {
                        // A switch carries no extras or permissions, so the web login continues
                        // with an empty permission array.
                        continueWebLogin(null, switchType, null, null)
                    }

                    override fun onLoginCancel() {
                        // A one-key cancel cancels the SDK phone login instead of resuming the web
                        // page.
                        TapPhoneLoginManager.getInstance().phoneLoginCallback2?.cancelLogin()
                    }
                })
        } catch (e: IscException) {
            val errorMsg = "get ali phone auth token error: $e"
            XDLogger.w(errorMsg)
            continueWebLogin(null, null, errorMsg, null)
        }
    }
}
