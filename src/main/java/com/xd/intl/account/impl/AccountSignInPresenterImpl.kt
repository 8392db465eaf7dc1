/*
 * Signs in with one type and hands the signed-in user, saved with its login type, to
 * loginCallback. GUEST and the CN phone go through TDSXDGAuthorizationComponent (the phone screen
 * signs in by itself); the v2 types (TAP_TAP, APPLE, STEAM, EMAIL, PHONE outside CN) get their
 * access token from LoginModel. A token is followed by the user-info request. The login screen
 * uses it for every type, the account core for the types outside the v2 flow.
 */
package com.xd.intl.account.impl

import android.app.Activity
import com.xd.intl.account.XDAccountCore
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.utils.UserManager
import com.xd.intl.account.v2.model.LoginModel
import com.xd.intl.account.v2.model.toLoginError
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Serves one sign-in attempt from LoginFragment. The activity is held weakly, so a closed screen
 * is not kept alive, and login then reports an error instead of starting a sign-in.
 */
class AccountSignInPresenterImpl(activity: Activity?) {
    private var activityRef = WeakReference(activity)
    /**
     * Every outcome (user with null error, or null with an error) is reported here. It must be set
     * before login, or the result is dropped.
     */
    var loginCallback: Callback<XDGUser>? = null

    /**
     * Clears the login flag before a new attempt, so it turns true again only in finish.
     */
    fun resetLoginStatus() {
        UserManager.instance.setUserLogin(false)
    }

    /**
     * LoginFragment calls this when any result arrives. After this, login reports the no-activity
     * error.
     */
    fun unAttachView() {
        activityRef.clear()
    }

    fun login(type: LoginEntryType?) {
        val activity = activityRef.get()
        // A null type or an activity already collected ends with ACCOUNT_COMMON_ERROR_CODE, before
        // any network call.
        if (type == null || activity == null) {
            loginCallback?.onCallback(null, XDGError(XDAccountCore.ACCOUNT_COMMON_ERROR_CODE, "no activity or login type"))
            return
        }
        // PHONE counts as v2 only outside the CN region. In CN it falls through to the
        // authorization component, which opens the phone screen. For example, EMAIL gives true and
        // GUEST gives false.
        val v2 = type == LoginEntryType.TAP_TAP || type == LoginEntryType.APPLE || type == LoginEntryType.STEAM
                || type == LoginEntryType.EMAIL || (type == LoginEntryType.PHONE && !XDConfigManager.getInstance().isRegionTypeCN)
        if (v2) {
            // LoginModel gives the access token as a Single. It is turned into an Observable so
            // loadUser can chain the user-info request after it.
            loadUser(type, LoginModel(null).unionLogin(activity, type).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { e: Throwable ->
                    loginCallback?.onCallback(null, e.toLoginError())
                    // The union-login error has already been reported above. Completing empty
                    // means flatMap never runs, so no user-info request follows a failed login.
                    Observable.empty()
                })
            return
        }
        // The false flag marks a sign-in, not a bind, so PHONE opens the phone screen in login
        // mode.
        TDSXDGAuthorizationComponent.with(activity).signIn(type, object : AuthorizationSaveThirdTokenStub(false) {
            override fun signInCancel(loginType: LoginEntryType?) {
                // 4099 is the cancel code LoginFragment checks to keep its screen open for another
                // choice.
                loginCallback?.onCallback(null, XDGError(4099, Res.getStringValue(activityRef.get(), "tds_authorization_cancel")))
            }

            override fun signInFailed(loginType: LoginEntryType?, error: String?) {
                loginCallback?.onCallback(null, XDGError(XDAccountCore.ACCOUNT_COMMON_ERROR_CODE, error))
            }

            override fun signInSuccess(loginType: LoginEntryType?, token: SignInToken?) {
                TDSToastManager.instance().showLoading(activityRef.get())
                // The guest SignInToken is exchanged for an access token, with the login logger's
                // event session id as header. doOnNext stores that token before loadUser's flatMap
                // requests the user info.
                loadUser(type, TDSGlobalAccountComponent.signIn(token!!, LoginLogger.getInstance().eventSessionId)
                    .doOnNext { GlobalUserStore.saveAccessToken(it) })
            }

            override fun onPhoneSignInResult(user: XDGUser?, e: XDGError?) {
                // The phone screen fetched the user itself, so finish runs directly, with no
                // user-info request.
                if (user != null) finish(type, user) else loginCallback?.onCallback(null, e)
            }
        })
    }

    /**
     * Subscription happens on an io thread and results are delivered on the main thread. A 401
     * becomes 4101 XD_TOKEN_EXPIRED; any other failure is passed on as received.
     */
    private fun loadUser(type: LoginEntryType, token: Observable<XDAccessToken>) {
        token.flatMap { TDSGlobalAccountComponent.getUserInfo() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGUser> {
                override fun onSuccess(resp: XDGUser) = finish(type, resp)

                override fun onFailure(code: Int, error: XDGError) {
                    loginCallback?.onCallback(null, if (401 == code) XDGError(4101, "XD_TOKEN_EXPIRED") else error)
                }
            }))
    }

    /**
     * Stamps the user with the login type's number and name, stores it and sets the login flag
     * before reporting. Callbacks therefore already find the stored, logged-in user.
     */
    private fun finish(type: LoginEntryType, user: XDGUser) {
        user.loginType = type.type
        user.loginTypeEntryName = type.getName()
        GlobalUserStore.saveXDUser(user)
        UserManager.instance.setUserLogin(true)
        loginCallback?.onCallback(user, null)
    }
}
