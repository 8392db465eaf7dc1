/*
 * The account server's v1 calls as Observables, for the core's auto-login, token refresh and
 * binding and for the CN phone sign-in. Nothing is sent until a result is subscribed.
 */
package com.xd.intl.account.impl

import com.xd.intl.account.api.AccountApi
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.account.entity.VerificationReqParam
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.net.Api
import io.reactivex.Observable

/**
 * Internal, so it is visible only inside this module. Each method just returns the Retrofit call,
 * so the caller picks the schedulers and error handling.
 */
internal object TDSGlobalAccountComponent {

    /**
     * A getter, not a field: every access calls Api.getInstance().create again, so this object
     * caches no client.
     */
    private val api: AccountApi
        get() = Api.getInstance().create(AccountApi::class.java)

    /**
     * Carries no token argument; it depends on the Authorization header the common client adds,
     * which is why the presenter saves the access token before calling it.
     */
    fun getUserInfo(): Observable<XDGUser> = api.getUserInfo()

    fun refreshToken(): Observable<RefreshToken> = api.refreshToken()

    fun connectTDSServer(): Observable<TapSessionToken> = api.connectTDSServer()

    fun cancelDeleteAccount(): Observable<Boolean> = api.cancelDeleteAccount()

    fun bind(token: SignInToken): Observable<BindStatusBean> = api.bind(token)

    fun unBind(bean: UnbindTypeBean): Observable<BindStatusBean> = api.unBind(bean)

    /**
     * eventSessionId is sent in the Event-Session-Id header, not in the body.
     */
    fun signIn(token: SignInToken, eventSessionId: String): Observable<XDAccessToken> =
        api.signIn(token, eventSessionId)

    fun sendVerificationCode(param: VerificationReqParam, headers: Map<String, String>): Observable<CodeSendResult> =
        api.sendVerificationCode(param, headers)

    /**
     * Sends no body; the request consists of the given headers only.
     */
    fun sendVerificationCode4BindProcess(headers: Map<String, String>): Observable<CodeSendResult> =
        api.sendVerificationCode4BindProcess(headers)
}
