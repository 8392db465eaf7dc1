/*
 * The v2 login, and the extension that turns a session-token Single into the given user. LoginModel
 * gets an access token for the type (the OTP dialog for EMAIL and PHONE, a third-party
 * authorization plus the server's union login for the others), keeps it, and lets the account core
 * load the user and finish the login. The extension turns a session-token Single into the given
 * user. It calls
 * TapSDKHelper.createTDSUserWithSessionToken with the token only when a TDS user class exists and
 * its user id differs from xdgUser.id. Any failure along that path still yields the same user.
 */
package com.xd.intl.account.v2.model

import android.app.Activity
import com.xd.intl.account.XDAccountCore
import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.domain.LoginTaskFactory
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl
import com.xd.intl.account.v2.ui.AuthFragment
import com.xd.intl.account.v2.ui.otp.EmailOtpType
import com.xd.intl.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.convert2XDGError
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * v2 登录流程
 */
class LoginModel(private val callback: Callback<XDGUser>?) {

    fun loginByType(activity: Activity?, type: LoginEntryType?) {
        if (activity == null || type == null) {
            XDAccountCore.instance.onLoginFailed(e = XDGError(XDAccountCore.ACCOUNT_COMMON_ERROR_CODE, "no activity or login type"), callback = callback)
            return
        }
        unionLogin(activity, type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                XDAccountCore.instance.fetchUserInfo(null, callback)
            }, {
                XDAccountCore.instance.onLoginFailed(e = it.toLoginError(), callback = callback)
            })
    }

    /**
     * Signs in with the type and keeps the access token it gives.
     */
    internal fun unionLogin(activity: Activity, type: LoginEntryType): Single<XDAccessToken> =
        when (type) {
            LoginEntryType.EMAIL -> OtpLoginImpl<XDAccessToken>(EmailOtpType.Login).process(activity)
            LoginEntryType.PHONE -> OtpLoginImpl<XDAccessToken>(PhoneOtpType.Login).process(activity)
            else -> authorize(activity, type).flatMap { AccountApiManager.unionLogin(it) }
        }.doOnSuccess { GlobalUserStore.saveAccessToken(it) }

    private fun authorize(activity: Activity, type: LoginEntryType): Single<UnionToken> =
        Single.create<UnionToken> { emitter ->
            val task = LoginTaskFactory.createAuthTask(type)
            activity.fragmentManager.beginTransaction()
                .add(AuthFragment.newInstance(task, object : AuthFragment.AuthCallback {
                    override fun onAuthSuccess(token: UnionToken) = emitter.safeOnSuccess(token)

                    override fun onAuthError(error: LoginException) = emitter.safeOnError(error)
                }), AuthFragment.TAG)
                .commitNowAllowingStateLoss()
            LoginLogger.getInstance().login2Authorize()
        }.subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * A cancel gives 4099, no network 4100, a server refusal its own code and data, anything else 9999.
 */
internal fun Throwable.toLoginError(): XDGError {
    val context = LifeUtil.getApp()
    return when {
        this is LoginException.CancelException -> XDGError(4099, Res.getStringValue(context, "tds_authorization_cancel"))
        !NetworkUtils.isNetworkAvailable(context) -> XDGError(4100, Res.getStringValue(context, "tds_network_error_safe_retry"))
        this is NetworkError -> convert2XDGError()
        else -> XDGError(XDAccountCore.ACCOUNT_COMMON_ERROR_CODE, message)
    }
}

/**
 * map到新的用户信息和 user id 相同时，不需要生成SessionToken，直接返回
 * @receiver Single<SessionToken> 获取 Nvwa 的 SessionToken
 * @param xdgUser XDGUser 用户信息
 * @return Single<XDGUser>  返回用户信息
 */
fun Single<TapSessionToken>.mapToXDGUser(xdgUser: XDGUser): Single<XDGUser> {
    // In the else branch the receiver Single is never subscribed, so no session token is requested
    // at all.
    if (TapSDKHelper.hasTDSUserClz() && !TapSDKHelper.userIdEqualsTDSUserId(xdgUser.id)) {
        return flatMap { sessionToken ->
            // 内部处理的时候判断，交给TDS处理
            TapSDKHelper.createTDSUserWithSessionToken(
                sessionToken.sessionToken,
                xdgUser.id
            )
            Single.just(xdgUser)
        }.onErrorResumeNext {
            XDLogger.w("check TDS user failed, onErrorResumeNext: ${it.message}")
            Single.just(xdgUser)
        }
    } else {
        return Single.just(xdgUser)
    }
}
