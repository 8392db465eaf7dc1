/*
 * Runs the account flows behind a single shared instance: login, automatic re-login from a cached
 * user, binding extra sign-in types, logout, and the account-cancellation, user-center and
 * dashboard screens. Every UI step uses the activity that init stores as a weak reference, and
 * login, bind and user-center calls are refused until init has run. A login resolves through
 * fetchUserInfo, then checkRefundStatusBeforeLoginSuccess, then onLoginSuccess, or it ends in
 * onLoginFailed, where some server error codes open a dialog that decides the final callback. The
 * user, tokens and bound accounts live in GlobalUserStore, which these methods read and rewrite as
 * the flow goes on.
 */
package com.xd.intl.account

import android.app.Activity
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.webkit.URLUtil

import androidx.core.content.ContextCompat

import com.tapsdk.bootstrap.account.TDSUser
import com.tapsdk.lc.LCException
import com.tapsdk.lc.LCUser
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub
import com.xd.intl.account.entity.CancellationCoolingOffPeriodTips
import com.xd.intl.account.entity.LoginEntriesConfig
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.impl.AccountSignInPresenterImpl
import com.xd.intl.account.impl.TDSGlobalAccountComponent
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent
import com.xd.intl.account.ui.AccountCancellationDialogFragment
import com.xd.intl.account.ui.AccountSafeFragment
import com.xd.intl.account.ui.AccountSimpleContentDialog
import com.xd.intl.account.ui.LoginFragment
import com.xd.intl.account.ui.PhoneSignInWrapperFragment
import com.xd.intl.account.ui.SignInFragment
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.utils.ErrorHandler
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.utils.XDLoginTokenManager
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.account.v2.model.BindModel
import com.xd.intl.account.v2.model.LoginModel
import com.xd.intl.account.v2.ui.userdashboard.UserDashboardActivity
import com.xd.intl.common.R as CommonResources
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.intl.common.callback.XDGUserStatusChangeCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.AbstractAlertDialog
import com.xd.intl.common.widget.AlertDialog
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.intl.payment.IscXDPaymentService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.Locale

import org.json.JSONArray

/**
 * Singleton whose constructor is private; callers reach it through the companion's lazy instance.
 * Its mutable state is the initialized flag, the single status-change listener and the weak
 * activity reference.
 */
class XDAccountCore private constructor() : AbsAccountLib() {
    /**
     * Becomes true on the first init call and never goes back to false. login, loginByType,
     * bindByType, openUserCenter and openUserDashboard check it before doing any work.
     */
    private var initialized = false

    /**
     * Holds one listener. Each addUserStatusChangeCallback call replaces the previous one, and
     * passing null brings back the logging fallback in getUserStatusChangeCallback.
     */
    private var mUserStatusCallback: XDGUserStatusChangeCallback? = null
    /**
     * Weak, so the host activity can still be collected. Once it is cleared, every dialog, toast
     * and fragment step below is skipped without an error.
     */
    private var mWeakRefActivity: WeakReference<Activity?>? = null

    /**
     * Re-validates a cached user before going to the server. It fails with code 4101 when the XD
     * access token is missing or expired, or when the third-party token for the user's login type
     * is no longer active. In onLoginFailed, code 4101 also logs the user out without notifying
     * the listener.
     */
    private fun autoLogin(user: XDGUser, callback: Callback<XDGUser>?) {
        val accessToken = user.accessToken
        if (accessToken == null
            || accessToken.isExpired
        ) {
            onLoginFailed(
                e = XDGError(4101, "XD_TOKEN_EXPIRED"),
                callback = callback
            )
            return
        }

        // A login type of -100 skips the third-party token check. For any other type, the type is
        // mapped to its entry and its token state is checked.
        if (-100 != user.loginType) {
            val loginEntryTypeByType =
                LoginEntriesHelper.getLoginEntryTypeByType(user.loginType)
            val tokenActive = isTokenActiveWithType(loginEntryTypeByType)
            if (tokenActive.not()) {
                onLoginFailed(
                    e = XDGError(4101, "THIRD_TOKEN_EXPIRED"),
                    callback = callback
                )
                return
            }
        }

        // Only a user that passed both checks gets here; the non-null user passed on makes
        // fetchUserInfo start a refresh-token request and fall back to this cached user on non-401
        // failures.
        XDLoginTokenManager.updateThirdPlatformToken()
        fetchUserInfo(user, callback)
    }

    /*
     * 上报未完成订单
     */
    private fun checkIncompleteTransaction4Upload() {
        // Runs outside the CN region only. The payment service is registered just before it is
        // called by name, so a missing service class shows up as ClassNotFoundException and is
        // only logged.
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            try {
                IscServiceManager.register(IscXDPaymentService::class.java)
                IscServiceManager.service("XDPayment").method("checkIncompleteTransaction4Upload").call()
                XDLogger.i("checkIncompleteTransaction4Upload call success")

            } catch (e: IscException) {
                XDLogger.e("checkIncompleteTransaction4Upload call failed: ${e.message}")
            } catch (e: ClassNotFoundException) {
                XDLogger.e("checkIncompleteTransaction4Upload call failed: ${e.message}")
            }
        }
    }

    /**
     * Lets the payment module check refund status, possibly showing UI, before login completes.
     * onLoginSuccess runs from the payment callback whatever result or error it reports, so the
     * login never blocks on the refund check.
     */
    @JvmSynthetic
    internal fun checkRefundStatusBeforeLoginSuccess(
        resultUser: XDGUser,
        loginCallback: Callback<XDGUser>?
    ) {
        try {
            IscServiceManager.service("XDPayment")
                .method("checkRefundStatusWithUI")
                .call(object : Callback<Boolean> {
                    override fun onCallback(result: Boolean?, e: XDGError?) {
                        onLoginSuccess(resultUser, loginCallback)
                    }
                })
            XDLogger.i("checkRefundStatusBeforeLoginSuccess call success")
        } catch (e: IscException) {
            XDLogger.e("checkRefundStatusBeforeLoginSuccess call failed: $e")
            // Continue the normal login when the call fails.
            onLoginSuccess(resultUser, loginCallback)
        }
    }

    /**
     * Makes sure the TDS session matches the XD user. The returned observable always emits the
     * same user it was given: connection errors, an empty session token and LCException are all
     * logged or ignored, so the login chain never fails here.
     */
    @JvmSynthetic
    internal fun checkTDSUserAuthenticateStatus(user: XDGUser): Observable<XDGUser> {
        // When the TDS user class is not present, there is nothing to sync.
        return if (TapSDKHelper.hasTDSUserClz().not()) {
            Observable.just(user)
        } else {
            val currentUser = TDSUser.getCurrentUser()
            // The server is contacted only when there is no current TDS user, or when that user's
            // objectId differs from the XD user id. A matching session is left as it is.
            if (currentUser == null || currentUser.objectId != user.id) {
                TDSGlobalAccountComponent.connectTDSServer()
                    .flatMap {
                        val sessionToken = it.sessionToken
                        // With a null or empty session token, no TDS user is created, but the
                        // login still goes on.
                        if (sessionToken.isNullOrEmpty()) {
                            return@flatMap Observable.just(user)
                        }

                        try {
                            // The created user is only logged. The call itself sets up the TDS
                            // session for user.id.
                            val currentTDSUser = LCUser.createWithSessionToken(
                                TDSUser::class.java,
                                user.id,
                                it.sessionToken
                            )
                            XDLogger.i("checkTDSUserAuthenticateStatus createWithSessionToken success: $currentTDSUser")
                        } catch (e: LCException) {
                            XDLogger.w("checkTDSUserAuthenticateStatus createWithSessionToken failed: ${e.message}")
                        }
                        Observable.just(user)
                    }
                    .onErrorResumeNext { throwable: Throwable ->
                        XDLogger.e("checkTDSUserAuthenticateStatus onErrorResumeNext: ${throwable.message}")
                        Observable.just(user)
                    }
            } else {
                Observable.just(user)
            }
        }
    }

    /**
     * Caches the area-code list as JSON for later lookups. This is skipped in the CN region, and a
     * failed request is only logged, so whatever list is already cached stays in use.
     */
    private fun fetchAreaCodeInfos() {
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            return
        }
        AccountApiManager.getAreaCodeInfos()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<MutableList<AreaCodeInfo>>() {

                override fun onRequestSuccess(data: MutableList<AreaCodeInfo>) {
                    LocalCacheManager.saveAreaCodeInfoListJsonStr(GsonUtils.obj2Json(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    XDLogger.w("fetchAreaCodeInfos failed: ${networkError.message}")
                }

            })
    }

    /**
     * Loads the server-side user and finishes the login. A null user means a fresh sign-in: the
     * result is given the temporary login type and saved. A non-null user means a cached session:
     * a refresh-token request starts, and non-401 failures fall back to the cached user. Either
     * way, success goes through checkRefundStatusBeforeLoginSuccess to onLoginSuccess, and each
     * failure path ends in onLoginFailed, which dismisses the loading indicator shown when the
     * request is subscribed.
     */
    @JvmSynthetic
    internal fun fetchUserInfo(user: XDGUser?, callback: Callback<XDGUser>?) {
        TDSGlobalAccountComponent.getUserInfo().flatMap {
            //check and sync update refresh token
            if (user != null) {
                // Fire-and-forget: the refresh runs on its own subscription and does not delay or
                // affect the user-info result.
                requestRefreshToken()
            }

            // The TDS session sync always emits the user, so the user-info result reaches
            // onSuccess unchanged.
            checkTDSUserAuthenticateStatus(it)
        }.doOnSubscribe {
            TDSToastManager.instance().showLoading(mWeakRefActivity?.get())
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGUser> {

                override fun onSuccess(resultUser: XDGUser) {
                    // A fresh sign-in has no login type from the server. It takes the name stored
                    // in CloudLogHelper.tempLoginType, which loginByType sets. DEFAULT, or a name
                    // that fails to resolve, leaves the result as it is.
                    if (user == null) {
                        runCatching {
                            LoginEntriesHelper.getLoginEntryTypeByName(CloudLogHelper.tempLoginType)
                        }.onSuccess {
                            if (it != LoginEntryType.DEFAULT) {
                                resultUser.loginType = it.type
                                resultUser.loginTypeEntryName = it.getName()
                            }
                        }

                        // Only fresh sign-ins are saved here; a cached user is already in the
                        // store.
                        GlobalUserStore.saveXDUser(resultUser)
                    }
                    checkRefundStatusBeforeLoginSuccess(resultUser, callback)
                }

                override fun onFailure(httpStatus: Int, xdgError: XDGError) {
                    // Code 40311 goes to onLoginFailed even for a cached user, where the
                    // cancellation cooling-off dialog may take over the flow.
                    if (40311 == xdgError.code) {
                        onLoginFailed(user, xdgError, callback)
                        return
                    }
                    // Example: a cached user with an HTTP 500 still logs in with the cached data,
                    // while a 401 turns into error 4101 XD_TOKEN_EXPIRED, which logs out in
                    // onLoginFailed. A fresh sign-in always fails with the server's error unless
                    // the status is 401.
                    if (user != null) {
                        //we assume that the user has logged in, if the request failed.
                        if (401 != httpStatus) {
                            checkRefundStatusBeforeLoginSuccess(user, callback)
                            return
                        }
                    }
                    val error = if (401 == httpStatus)
                        XDGError(4101, "XD_TOKEN_EXPIRED")
                    else xdgError

                    onLoginFailed(user, error, callback)
                }
            }))
    }

    /**
     * Formats the string resource resId with replaceStr and colors the first case-sensitive
     * occurrence of matchStr green. Example: if the formatted text has the email at index 10 and
     * the email is 7 characters long, the span covers 10 to 17. If matchStr is not found, indexOf
     * gives -1, setSpan throws, and the method returns null. Any other exception also gives null.
     */
    private fun generateContent4LoginBlackError(
        resId: String,
        matchStr: String?,
        vararg replaceStr: String?
    ): SpannableString? {
        return try {
            val stringValue =
                Res.getStringValue(mWeakRefActivity?.get(), resId, *replaceStr)
            val spannableString = SpannableString(stringValue)
            if (null != matchStr) {
                val indexOfMatchedStr = stringValue.indexOf(matchStr, 0, false)
                spannableString.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            LifeUtil.getApp(),
                            CommonResources.color.tds_font_green
                        )
                    ),
                    indexOfMatchedStr,
                    indexOfMatchedStr + matchStr.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            spannableString
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Passes the country code to the callback. In the CN region it answers "CN" at once without a
     * request. Elsewhere it asks XDGSDK, and returns either the code or null with the error.
     */
    private fun getRegionInfoExceptCN(callback: Callback<String>) {
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            callback.onCallback("CN", null)
            return
        }

        XDGSDK.getRegionInfo { info, error ->
            if (null != info) {
                callback.onCallback(info.countryCode, null)
            } else {
                callback.onCallback(null, error)
            }
        }
    }

    /**
     * Turns a bind response into the callback result, after first dismissing the loading
     * indicator. A response whose status is true counts as success and records the type in the
     * cached user's bound accounts. A response whose status is false reports error 4098 with a
     * localized reason. A missing response reports the given error, or, when none was given, 4100
     * if the network is down and 4098 otherwise.
     */
    private fun handleBindResult(
        loginType: Int,
        bean: BindStatusBean?,
        e: XDGError?,
        callback: XDGBindResultCallback?
    ) {
        TDSToastManager.instance().dismiss()

        if (bean != null) {
            if (bean.isStatus) {
                // The cached user is updated only when it already has a non-empty bound-accounts
                // list. Otherwise the callback still reports success, but nothing is stored.
                GlobalUserStore.currentXDUser?.takeIf {
                    !it.boundAccounts.isNullOrEmpty()
                }?.apply {
                    boundAccounts?.run {
                        val boundEntryTypeStr = if (-100 != loginType) {
                            LoginEntriesHelper.getLoginEntryTypeByType(loginType)?.getName() ?: ""
                        } else ""

                        // Scans the list for a match in any case so a type is not added twice. An empty
                        // name, which comes from login type -100 or an unknown type, is never
                        // added.
                        var hasBound = false
                        for (bindAccount in this) {
                            if (boundEntryTypeStr.equals(bindAccount, ignoreCase = true)) {
                                hasBound = true
                                break
                            }
                        }

                        if (!hasBound) {
                            if (boundEntryTypeStr.isNotEmpty()) {
                                // The name is stored lowercase using Locale.US, so the result does
                                // not depend on the device locale. The user is then saved again so
                                // the new entry persists.
                                this.add(boundEntryTypeStr.lowercase(Locale.US))
                                boundAccounts = this
                                GlobalUserStore.saveXDUser(this@apply)
                            }
                        }
                    }
                }

                if (null != callback) {
                    callback.onBindResult(true, null)
                }
            } else {
                // The scene name fills in the tds_bind_error_reason_format string that the failure
                // message is built from.
                val scene = if (-100 != loginType) {
                    LoginEntriesHelper.getLoginEntryTypeByType(loginType)?.getName() ?: ""
                } else {
                    if (LoginEntryType.PHONE.type == loginType) {
                        "手机"
                    } else ""
                }

                if (null != callback) {
                    callback.onBindResult(
                        false,
                        XDGError(
                            4098,
                            Res.getStringValue(
                                LifeUtil.getApp(),
                                "tds_bind_error_reason_format",
                                scene
                            )
                        )
                    )
                }
            }
        } else {
            if (null != callback) {
                callback.onBindResult(
                    false, e ?: if (!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
                        XDGError(
                            4100,
                            Res.getStringValue(
                                LifeUtil.getApp(), "tds_network_error_safe_retry"
                            )
                        )
                    } else {
                        XDGError(4098, "response is null")
                    }
                )
            }
        }
    }

    /**
     * Deals with error 40311 when its data map can be read as cancellation cooling-off tips. It
     * returns false, so the caller falls back to a normal failure, when there is no error, the map
     * is null or empty, or parsing yields null. It returns true once the dialog owns the outcome,
     * and also when no activity is held.
     */
    private fun handleCancellationCoolingOffPeriod(
        user: XDGUser?,
        e: XDGError?,
        callback: Callback<XDGUser>?
    ): Boolean {
        if (null != e) {
            try {
                var tipsData: CancellationCoolingOffPeriodTips? = null
                var tipsDialog: XDCommonDialog? = null
                // The error data map is round-tripped through JSON to fill the tips entity. The
                // run block returns Unit for a non-empty map, so the elvis return only catches a
                // null or empty map.
                e.errorDataMap
                    ?.takeIf { it.isNotEmpty() }
                    ?.run {
                        val mapJson = GsonUtils.obj2Json(this)
                        tipsData =
                            GsonUtils.json2Obj(mapJson, CancellationCoolingOffPeriodTips::class.java)
                    } ?: return false
                if (null == tipsData) return false

                val fm = mWeakRefActivity?.get()?.fragmentManager ?: return true
                // Both the first and second actions log out quietly and report the original error.
                // The third action asks the server to cancel the deletion and, on success, retries
                // fetchUserInfo with the same user and callback.
                tipsDialog = XDCommonDialog.newInstance(
                    tipsData?.title ?: "",
                    tipsData?.content ?: "",
                    true,
                    tipsData?.negativeButton ?: "",
                    tipsData?.positiveButton ?: "",
                    {
                        logoutImpl(e.message ?: "unknown error", false)
                        if (TapSDKHelper.hasTDSUserClz()) {
                            LoginLogger.instance.loginFailed(e.detailDebugMsg)
                        }
                        callback?.onCallback(null, e)
                    },
                    {
                        logoutImpl(e.message ?: "unknown error", false)
                        if (TapSDKHelper.hasTDSUserClz()) {
                            LoginLogger.instance.loginFailed(e.detailDebugMsg)
                        }
                        callback?.onCallback(null, e)
                    },
                    {
                        TDSToastManager.instance().showLoading(mWeakRefActivity?.get())
                        TDSGlobalAccountComponent.cancelDeleteAccount()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                NetRespObserver(
                                    object : OnNetReqResultListener<Boolean> {
                                        override fun onSuccess(success: Boolean) {
                                            TDSToastManager.instance().dismiss()
                                            // The dialog stays open while the request runs and is
                                            // closed only after the cancellation succeeds. A
                                            // failure shows a toast and leaves the dialog up so
                                            // the user can choose again.
                                            tipsDialog?.dismissAllowingStateLoss()
                                            fetchUserInfo(user, callback)
                                        }

                                        override fun onFailure(httpStatus: Int, xdgError: XDGError) {
                                            TDSToastManager.instance().dismiss()
                                            mWeakRefActivity?.get()?.apply {
                                                ToastUtils.showShort(
                                                    this,
                                                    xdgError.message ?: "unknown error"
                                                )
                                            }
                                        }

                                    }
                                )
                            )
                        true
                    }
                )
                // Prevents showing the same dialog instance twice.
                if (!tipsDialog.isAdded) {
                    tipsDialog.show(fm, "XDCommonDialog")
                }
                return true
            } catch (ex: Exception) {
                XDLogger.e("handleCancellationCoolingOffPeriod error: ${ex.message}")
            }
        }
        return false
    }

    /**
     * Shows an explanatory dialog for login conflicts and the unverified-email case (codes 40902,
     * 40901, 40021), built from the loginType, email and conflicts entries in the error data. It
     * returns true when the dialog is in charge of the callback. It returns false when the data is
     * missing or unreadable, or the text cannot be built, so that onLoginFailed reports the error
     * directly.
     */
    private fun handleLoginBlackProcess(e: XDGError?, callback: Callback<XDGUser>?): Boolean {
        e?.run {
            errorDataMap?.takeIf { it.isNotEmpty() }?.run {
                try {
                    val loginType = get("loginType") as? String
                    val emailStr = get("email") as? String
                    // The conflicts value is parsed as a JSON array, and the loginType of each
                    // element is joined with "/". Example: two elements with loginType "Phone" and
                    // "Email" give "Phone/Email". A missing entry gives an empty string.
                    val loginTypesStr = get("conflicts")?.run {
                        val jsonArray = JSONArray(this as Collection<*>)
                        val sbd = StringBuilder()
                        for (index in 0 until jsonArray.length()) {
                            sbd.append(
                                jsonArray.getJSONObject(index)
                                    .opt("loginType")
                            )
                            if (index != jsonArray.length() - 1) {
                                sbd.append("/")
                            }
                        }
                        sbd.toString()
                    } ?: ""

                    // Each code chooses a title resource and a format resource. The positional
                    // arguments have to match that resource's placeholders, and the email is the
                    // part that gets highlighted.
                    val (title, content) = when (e.code) {
                        40902 -> {
                            Res.getStringValue(
                                mWeakRefActivity?.get(),
                                "xdg_account_exist"
                            ) to generateContent4LoginBlackError(
                                "xdg_user_email_login_type_conflict_tips",
                                emailStr,
                                loginType,
                                emailStr,
                                loginType,
                                loginTypesStr
                            )
                        }

                        40901 -> {
                            Res.getStringValue(
                                mWeakRefActivity?.get(),
                                "xdg_account_exist"
                            ) to generateContent4LoginBlackError(
                                "xdg_user_email_conflict_tips",
                                emailStr,
                                loginType,
                                emailStr,
                                loginTypesStr
                            )
                        }

                        40021 -> {
                            Res.getStringValue(
                                mWeakRefActivity?.get(),
                                "xdg_email_not_verified"
                            ) to generateContent4LoginBlackError(
                                "xdg_user_email_not_verified_tips",
                                emailStr,
                                loginType,
                                emailStr,
                                loginType
                            )
                        }
                        else -> {
                            null to null
                        }
                    }

                    // With an empty title, or content that failed to build (for example, the email
                    // not found in the text), no dialog is shown.
                    if (title.isNullOrEmpty() || null == content) {
                        return false
                    }
                    mWeakRefActivity?.get()?.run {
                        AccountSimpleContentDialog.newInstance(
                            title,
                            content,
                            null,
                            Res.getStringValue(this, "xdg_already_known"),
                            object : AbstractAlertDialog.AlertClickCallback {
                                override fun onLeftClick() {}

                                // Only the right button and the close button finish the login,
                                // with the original error. The left button does nothing.
                                override fun onRightClick() {
                                    callback?.onCallback(null, e)
                                }

                                override fun onCloseClick() {
                                    callback?.onCallback(null, e)
                                }

                            }
                        )
                            .show(
                                fragmentManager,
                                "AccountSimpleContentDialog"
                            )
                    }
                    return true
                } catch (ex: Exception) {
                    XDLogger.e("handleLoginBlackProcess error: ${ex.message}")
                }
            }
        }
        return false
    }

    /**
     * Clears the session. needCallback is true only for the public logout, which also logs the
     * action, shows a toast, notifies the status listener with 36865, and resets agreements when
     * the user confirms. Internal callers pass false, so the failure paths log out without
     * notifying anyone.
     */
    private fun logoutImpl(action: String, needCallback: Boolean) {
        if (needCallback) {
            LoginLogger.instance.logout(action)

            mWeakRefActivity?.get()?.apply {
                ToastUtils.showShort(
                    this,
                    Res.getStringValue(this, "tds_logout")
                )
            }
            getUserStatusChangeCallback().userStatusChange(36865, "")
        }

        // Checked before GlobalUserStore.logout runs below, so the agreement-clearing dialog
        // appears only when a user was actually signed in and an activity is held.
        if (null != GlobalUserStore.currentXDUser) {
            mWeakRefActivity?.get()?.apply {

                AgreementManager.instance.clear(
                    this,
                    object : AlertDialog.DialogActionCallback {
                        override fun onClickSure() {
                            if (needCallback) {
                                AgreementManager.instance.reset()
                            }
                        }

                        override fun onClickCancel() {
                        }

                    }
                )
            }
        }

        // The store, the authorization token and the TDS user are cleared every time, whatever
        // needCallback is and whether or not an activity is held.
        GlobalUserStore.logout()
        TDSXDGAuthorizationComponent.clearToken()
        TapSDKHelper.tdsUserLogout()
    }

    /**
     * The single exit for failed logins. It dismisses the loading indicator, runs code-specific
     * handling, and then logs the failure and passes the error to the callback. Branches that end
     * in return give the final callback to a dialog or handler instead.
     */
    @JvmSynthetic
    internal fun onLoginFailed(user: XDGUser? = null, e: XDGError, callback: Callback<XDGUser>?) {
        TDSToastManager.instance().dismiss()

        when (e.code) {
            // An expired token clears the local session first, so the next login cannot auto-login
            // with stale data. The error is still reported.
            4101 -> {
                logoutImpl(e.message ?: "unknown error", false)
            }

            40021, 40901, 40902 -> {
                if (handleLoginBlackProcess(e, callback)) {
                    return
                }
            }

            // These codes only add a risk log entry and then fall through to the normal failure
            // report.
            40101,
            40107,
            40108,
            40109,
            42900 -> {
                LoginLogger.instance.loginRiskSuccess(e.detailDebugMsg)
            }

            40311 -> {
                if (handleCancellationCoolingOffPeriod(user, e, callback)) {
                    return
                }
            }

            // Real-name handling always returns here. ErrorHandler receives one action that logs
            // out and fails, and one that retries fetchUserInfo. With no activity held, neither
            // runs.
            40312 -> {
                mWeakRefActivity?.get()?.let {
                    ErrorHandler.handleUnrealNameError(it, e.errorDataMap,
                        {
                            logoutImpl(e.message ?: "unknown error", false)
                            if (TapSDKHelper.hasTDSUserClz()) {
                                LoginLogger.instance.loginFailed(e.detailDebugMsg)
                            }
                            callback?.onCallback(null, e)
                        },
                        {
                            fetchUserInfo(user, callback)
                        })
                }

                return
            }
        }

        if (TapSDKHelper.hasTDSUserClz()) {
            LoginLogger.instance.loginFailed(e.detailDebugMsg)
        }
        callback?.onCallback(null, e)

    }

    /**
     * Completes a login. It dismisses the loading indicator, uploads pending transactions, logs
     * success, reports registration or login to the ads helper, uploads agreement confirmation
     * when the user has an id, and only then hands the user to the callback.
     */
    private fun onLoginSuccess(user: XDGUser, callback: Callback<XDGUser>?) {
        TDSToastManager.instance().dismiss()
        // 上报未完成订单
        checkIncompleteTransaction4Upload()
        if (TapSDKHelper.hasTDSUserClz()) {
            LoginLogger.instance.loginSuccess()
        }

        ADsSdkHelper.logRegisterLoginEventWithUniqueID(
            user.id,
            user.loginTypeEntryName
        )

        user.id?.let {
            AgreementManager.instance.uploadAgreementConfirm(it)
        }

        ADsSdkHelper.checkNeedReportEvents()

        callback?.onCallback(user, null)
    }

    /**
     * A null token fails at once with 4098. Otherwise the bind request runs with a loading
     * indicator, and both the response and any error go through handleBindResult, which dismisses
     * that indicator.
     */
    private fun requestBindByToken(signInToken: SignInToken?, callback: XDGBindResultCallback?) {
        if (null == signInToken) {
            if (null != callback) {
                callback.onBindResult(
                    false, XDGError(4098, "bind error: token is empty")
                )
            }
            return
        }

        TDSToastManager.instance().showLoading(mWeakRefActivity?.get())
        TDSGlobalAccountComponent.bind(signInToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NetRespObserver(
                    object : OnNetReqResultListener<BindStatusBean> {
                        override fun onSuccess(bindStatusBean: BindStatusBean) {
                            handleBindResult(
                                signInToken.loginType,
                                bindStatusBean,
                                null,
                                callback
                            )
                        }

                        override fun onFailure(httpStatus: Int, xdgError: XDGError) {
                            handleBindResult(
                                signInToken.loginType,
                                null,
                                xdgError,
                                callback
                            )
                        }
                    }
                )
            )
    }

    /**
     * Asks the server for a new token. When the response is marked updated and has a token, the
     * token is stored both as the access token and on the cached user. A failure is only logged,
     * so the current token stays in use.
     */
    @JvmSynthetic
    internal fun requestRefreshToken() {
        TDSGlobalAccountComponent.refreshToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(
                object : OnNetReqResultListener<RefreshToken> {
                    override fun onSuccess(tdsRefreshToken: RefreshToken) {
                        XDLogger.i("refreshToken success: $tdsRefreshToken")
                        if (tdsRefreshToken.isUpdated) {
                            val token = tdsRefreshToken.token
                            if (null != token) {
                                GlobalUserStore.saveAccessToken(token)
                                GlobalUserStore.currentXDUser
                                    ?.let {
                                        it.accessToken = token
                                        GlobalUserStore.saveXDUser(it)
                                    }
                            }
                        }
                    }

                    override fun onFailure(httpStatus: Int, xdgError: XDGError) {
                        XDLogger.w("refreshToken failure: $xdgError")
                    }

                }
            ))
    }

    /**
     * Removes the phone sign-in screen that a phone bind may leave open. Only a fragment under
     * SignInFragment.TAG that is a PhoneSignInWrapperFragment is removed. The commit allows state
     * loss, so it does not throw after the activity has saved its state.
     */
    private fun tryDismissPhoneSignInFragment(activity: Activity?) {
        activity?.fragmentManager?.findFragmentByTag(SignInFragment.TAG)?.let { fragment ->
            if (fragment is PhoneSignInWrapperFragment) {
                val ft = activity.fragmentManager?.beginTransaction()
                ft?.run {
                    remove(fragment)
                    commitAllowingStateLoss()
                }

            }
        }
    }

    /**
     * Opens the account-cancellation web page for the signed-in user. The URL is the configured
     * logoutUrl, or a region default when that is empty. A value that is not an http or https URL,
     * or that fails to parse, stops the method with only a log entry. Without a user, a toast is
     * shown instead.
     */
    override fun accountCancellation() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        GlobalUserStore.currentXDUser?.run {
            val conf = XDConfigManager.getInstance().xdConfig
            if (null == conf) {
                XDLogger.e(
                    "xd config is null, error open accountCancellation!"
                )
                return
            }
            var logoutUrl = conf.logoutUrl
            // An empty configured URL is treated like a missing one, so the region default is
            // used.
            if (logoutUrl.isNullOrEmpty()) {
                logoutUrl = null
            }

            logoutUrl = logoutUrl ?: if (XDConfigManager.getInstance().isRegionTypeCN) {
                "https://logout-cn.example"
            } else {
                "https://logout-global.example"
            }

            if (false == URLUtil.isNetworkUrl(logoutUrl)) {
                XDLogger.e("incorrect logout url，please check")
                return
            }

            val requestUrl = try {
                Uri.parse(logoutUrl)
            } catch (e: Exception) {
                XDLogger.w("parse logout url failed: $e")
                return
            }

            // The page opens after the region lookup, whether or not it succeeds. A failed lookup
            // only drops the country_code parameter.
            getRegionInfoExceptCN { countryCode, e ->
                val params = hashMapOf<String, String>()
                // The key id and MAC key of the current access token are passed in the query.
                // Without a token, both are left out.
                GlobalUserStore.currentXDUser?.apply {
                    accessToken?.run {
                        params["kid"] = kid
                        params["mac_key"] = macKey
                    }
                }

                params["source"] = "game"
                params["cn"] = if (XDConfigManager.getInstance().isRegionTypeCN) {
                    "1"
                } else {
                    "0"
                }
                params["sdk_lang"] = Res.lang
                params["version"] = "6.28.3"
                params["client_id"] = conf.clientId
                params["region"] = XDConfigManager.getInstance().countryOrRegion
                if (null != countryCode) {
                    params["country_code"] = countryCode
                }

                val uri = HttpUtils.buildUri(requestUrl, params)
                // The query carries the access token's mac key, so only the base url is logged.
                if (EnvHelper.isLogDebuggable()) XDLogger.d("accountCancellation load web url: $requestUrl")
                mWeakRefActivity?.get()?.run {
                    AccountCancellationDialogFragment.newInstance(uri.toString())
                        .show(
                            fragmentManager,
                            "AccountCancellationDialogFragment"
                        )
                }
            }
        } ?: run {
            XDLogger.w("user is null, please login first!")
            mWeakRefActivity?.get()?.apply {
                ToastUtils.showShort(
                    this,
                    Res.getStringValue(this, "xdg_no_account_detected")
                )
            }
        }
    }

    /**
     * Replaces any earlier listener instead of adding to a list.
     */
    override fun addUserStatusChangeCallback(callback: XDGUserStatusChangeCallback?) {
        mUserStatusCallback = callback
    }

    /**
     * Binds another sign-in type to the signed-in account. Guards run in this order: anti-shake,
     * not initialized, DEFAULT, GUEST, email in CN, no network, no cached user. Each guard ends
     * with a failed callback, except anti-shake, which returns silently.
     */
    override fun bindByType(loginEntryType: LoginEntryType?, callback: XDGBindResultCallback?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!initialized) {
            // ACCOUNT_COMMON_ERROR_CODE marks failures that are decided locally rather than by the
            // server.
            callback?.onBindResult(false, XDGError(ACCOUNT_COMMON_ERROR_CODE, "not initialized"))
            XDLogger.e("not initialized")
            return
        } else if (LoginEntryType.DEFAULT == loginEntryType) {
            callback?.onBindResult(
                false, XDGError(ACCOUNT_COMMON_ERROR_CODE, "can't bind Default type.")
            )
            XDLogger.e("can't bind Default type.")
            return
        } else if (LoginEntryType.GUEST == loginEntryType) {
            callback?.onBindResult(
                false, XDGError(ACCOUNT_COMMON_ERROR_CODE, "Guest is not supported to bind.")
            )
            XDLogger.e("Guest is not supported to bind.")
            return
        } else if (LoginEntryType.EMAIL == loginEntryType
            && XDConfigManager.getInstance().isRegionTypeCN
        ) {
            callback?.onBindResult(
                false, XDGError(
                    62001,
                    "Email is not supported to bind in CN regions"
                )
            )
            LoginLogger.instance.loginFailed("Email is not supported to bind in CN regions")
            return
        } else if (!NetworkUtils.isNetworkAvailable(mWeakRefActivity?.get())) {
            val message = Res.getStringValue(
                mWeakRefActivity?.get(),
                "tds_network_error_safe_retry"
            )
            callback?.onBindResult(
                false, XDGError(4100, message)
            )
            XDLogger.e(message)
            return
        } else if (null == GlobalUserStore.currentXDUser) {
            callback?.onBindResult(false, XDGError(4098, "Please Login First."))
            XDLogger.e("Please Login First.")
            return
        }

        // These types bind through BindModel; the others sign in through the authorization component first.
        val needNormalBindProcess = loginEntryType == LoginEntryType.TAP_TAP
                || loginEntryType == LoginEntryType.APPLE
                || loginEntryType == LoginEntryType.STEAM
                || loginEntryType == LoginEntryType.EMAIL
                || (loginEntryType == LoginEntryType.PHONE && false == XDConfigManager.getInstance().isRegionTypeCN)
        // BindModel runs the whole bind, including its callback. The other branch signs in with
        // the authorization component and then binds by the returned token.
        if (needNormalBindProcess) {
            val model = BindModel(callback)
            model.bindByType(mWeakRefActivity?.get(), loginEntryType!!)
        } else {
            TDSToastManager.instance().showLoading(mWeakRefActivity?.get())
            TDSXDGAuthorizationComponent
                .with(mWeakRefActivity?.get())
                .signIn(loginEntryType, object : AuthorizationSaveThirdTokenStub(true) {
                    // A phone sign-in in this flow returns a bind status directly, so it does not
                    // go through requestBindByToken.
                    override fun onPhoneBindStatusResult(bean: BindStatusBean?, e: XDGError?) {
                        super.onPhoneBindStatusResult(bean, e)
                        handleBindResult(LoginEntryType.PHONE.type, bean, e, callback)
                        tryDismissPhoneSignInFragment(mWeakRefActivity?.get())
                    }

                    override fun signInStart() {

                    }

                    override fun signInCancel(loginType: LoginEntryType?) {
                        TDSToastManager.instance().dismiss()

                        callback?.onBindResult(
                            false,
                            XDGError(
                                4099,
                                Res.getStringValue(mWeakRefActivity?.get(), "tds_cancel_bind")
                            )
                        )
                        if (EnvHelper.isLogDebuggable()) XDLogger.i("bindByType cancel by user")
                        tryDismissPhoneSignInFragment(mWeakRefActivity?.get())
                    }

                    override fun signInFailed(loginType: LoginEntryType?, error: String?) {
                        TDSToastManager.instance().dismiss()

                        callback?.onBindResult(
                            false, XDGError(4098, error)
                        )
                        if (EnvHelper.isLogDebuggable()) XDLogger.e("bindByType failed: $error")
                    }

                    // The sign-in only produces a token; the bind itself happens in
                    // requestBindByToken, which shows its own loading indicator.
                    override fun signInSuccess(loginType: LoginEntryType?, token: SignInToken?) {
                        TDSToastManager.instance().dismiss()

                        requestBindByToken(token, callback)
                        tryDismissPhoneSignInFragment(mWeakRefActivity?.get())
                    }
                })
        }
    }

    /**
     * Answers synchronously from the cached user. A present user is returned through a one-item
     * observable, and a missing user gets error 36865, the same status code that logoutImpl sends
     * to the listener.
     */
    override fun getUser(callback: Callback<XDGUser>?) {
        val user = GlobalUserStore.currentXDUser

        user?.run {
            Observable.just(this)
        }?.subscribe(AbstractSubscriber { resultUser, e ->
            if (resultUser != null && e == null) {
                callback?.onCallback(resultUser, null)
            } else {
                callback?.onCallback(null, e ?: XDGError(ACCOUNT_COMMON_ERROR_CODE, "current user is null"))
            }
        })

        if (null == user) {
            callback?.onCallback(null, XDGError(36865, "User has logged out"))
        }
    }

    /**
     * Never returns null. Without a registered listener, status changes such as the logout notice
     * are only logged.
     */
    override fun getUserStatusChangeCallback(): XDGUserStatusChangeCallback {
        return mUserStatusCallback
            ?: XDGUserStatusChangeCallback { status, message ->
                XDLogger.i("userStatusChange: status=$status, message=$message")
            }
    }

    /**
     * Keeps the existing weak reference when it already points to the same activity, and replaces
     * it when it is missing or points elsewhere. Every call marks the core initialized and
     * refreshes the cached area codes.
     */
    override fun init(activity: Activity?) {
        (if (null == mWeakRefActivity || mWeakRefActivity!!.get() !== activity) {
            WeakReference(activity) // if the activity is not saved, and then save it.
        } else null)?.apply {
            mWeakRefActivity = this
        }
        initialized = true

        fetchAreaCodeInfos()
    }

    /**
     * Delegates to XDLoginTokenManager. autoLogin uses it to reject cached users whose third-party
     * token is no longer active.
     */
    override fun isTokenActiveWithType(type: LoginEntryType?): Boolean {
        return XDLoginTokenManager.isTokenActiveWithType(type)
    }

    /**
     * Auto-logs in when a cached user exists. Otherwise it needs a config and shows the login
     * screen, whose result is routed to onLoginSuccess or onLoginFailed. With no activity held,
     * the screen is not shown and the callback is never called.
     */
    override fun login(config: LoginEntriesConfig?, loginCallback: Callback<XDGUser>?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        LoginLogger.instance.loginStart()
        if (!initialized) {
            loginCallback?.onCallback(null, XDGError(ACCOUNT_COMMON_ERROR_CODE, "not initialized"))
            LoginLogger.instance.loginFailed("not initialized")
            return
        }
        val user = GlobalUserStore.currentXDUser
        if (null != user) {
            autoLogin(user, loginCallback)
        } else {
            if (null == config) {
                loginCallback?.onCallback(
                    null, XDGError(ACCOUNT_COMMON_ERROR_CODE, "login config is null")
                )
                LoginLogger.instance.loginFailed("login config is null")
                return
            }

            mWeakRefActivity?.get()?.run {
                LoginFragment.newInstance(
                    config,
                    object : CallbackStub<XDGUser>() {
                        override fun onCallback(resultUser: XDGUser?, error: XDGError?) {
                            // The login screen's result goes straight to onLoginSuccess, without
                            // the user-info fetch or refund check that autoLogin uses.
                            resultUser?.run {
                                onLoginSuccess(this, loginCallback)
                            } ?: onLoginFailed(e = error ?: XDGError(ACCOUNT_COMMON_ERROR_CODE, "unknown error"), callback = loginCallback)
                        }

                    }
                ).show(fragmentManager, "LoginFragment")
            }
        }
    }

    /**
     * Logs in with one specific type. DEFAULT re-uses the cached user, email is refused in CN,
     * some types use LoginModel, and the rest go through a sign-in presenter.
     */
    override fun loginByType(type: LoginEntryType?, loginCallback: Callback<XDGUser>?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        // Set before any guard, so fetchUserInfo can label a fresh sign-in with this type name. A
        // null type stores an empty string.
        CloudLogHelper.tempLoginType = type?.getName() ?: ""
        LoginLogger.instance.loginStart()

        if (!initialized) {
            loginCallback?.onCallback(null, XDGError(ACCOUNT_COMMON_ERROR_CODE, "not initialized"))
            LoginLogger.instance.loginFailed("not initialized")
            return
        } else if (LoginEntryType.DEFAULT == type) {
            val user = GlobalUserStore.currentXDUser
            if (null != user) {
                autoLogin(user, loginCallback)
            } else {
                loginCallback?.onCallback(
                    null, XDGError(ACCOUNT_COMMON_ERROR_CODE, ACCOUNT_COMMON_EMPTY_USER_MESSAGE)
                )
            }
            return
        } else if (LoginEntryType.EMAIL == type
            && XDConfigManager.getInstance().isRegionTypeCN
        ) {
            loginCallback?.onCallback(
                null, XDGError(62001, "Email auth is not support in CN region")
            )
            LoginLogger.instance.loginFailed("Email auth is not support in CN region")
            return
        }

        val needNormalLoginProcess = type == LoginEntryType.TAP_TAP
                || type == LoginEntryType.APPLE
                || type == LoginEntryType.STEAM
                || type == LoginEntryType.EMAIL
                || (type == LoginEntryType.PHONE && false == XDConfigManager.getInstance().isRegionTypeCN)
        // These types go through a new presenter with a reset login status. The presenter is
        // detached once its single result has been routed to success or failure.
        if (false == needNormalLoginProcess) {
            val presenter = AccountSignInPresenterImpl(mWeakRefActivity?.get())
            presenter.resetLoginStatus()
            presenter.loginCallback = object : CallbackStub<XDGUser>() {
                override fun onCallback(user: XDGUser?, error: XDGError?) {
                    user?.run {
                        onLoginSuccess(this, loginCallback)
                    } ?: onLoginFailed(e = error ?: XDGError(ACCOUNT_COMMON_ERROR_CODE, "unknown error"), callback = loginCallback)

                    presenter.unAttachView()
                }
            }
            presenter.login(type)
        } else {
            val model = LoginModel(loginCallback)
            model.loginByType(mWeakRefActivity?.get(), type)
        }
    }

    /**
     * The public logout, the only caller that passes needCallback as true, which adds the toast,
     * the listener notice and the agreement reset.
     */
    override fun logout() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        logoutImpl("LOGOUT_API", true)
    }

    /**
     * Opens the account-safety screen for the signed-in user. Without initialization it only logs,
     * and without a user it shows a toast.
     */
    override fun openUserCenter() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        if (!initialized) {
            XDLogger.w("not initialized")
            return
        }
        val user = GlobalUserStore.currentXDUser
        if (null == user) {
            XDLogger.w("no logged in users, can't open UserCenter.")
            mWeakRefActivity?.get()?.apply {
                ToastUtils.showShort(
                    this,
                    Res.getStringValue(this, "xdg_no_account_detected")
                )
            }
            return
        }

        mWeakRefActivity?.get()?.run {
            AccountSafeFragment.newInstance()
                .show(fragmentManager, AccountSafeFragment.TAG)
        }
    }

    /**
     * Launches the user dashboard with the given role info. This is refused outside the CN region,
     * before the user is checked.
     */
    override fun openUserDashboard(info: RoleInfo?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        if (!initialized) {
            XDLogger.w("not initialized")
            return
        }
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            mWeakRefActivity?.get()?.run {
                ToastUtils.showShort(this,  "Service not available in current region.")
            }
            return
        }
        val user = GlobalUserStore.currentXDUser
        if (null == user) {
            XDLogger.w("no logged in users, can't open UserCenter.")
            mWeakRefActivity?.get()?.apply {
                ToastUtils.showShort(
                    this,
                    Res.getStringValue(this, "xdg_no_account_detected")
                )
            }
            return
        }

        mWeakRefActivity?.get()?.run {
            UserDashboardActivity.launchActivity(this, info)
        }
    }

    companion object {
        /**
         * Error code for locally detected problems such as a missing init, a missing config or an
         * unknown result.
         */
        const val ACCOUNT_COMMON_ERROR_CODE = 9999
        private const val ACCOUNT_COMMON_EMPTY_USER_MESSAGE = "user token is empty"

        /**
         * The only way to get the core. The synchronized lazy builds it once on first access, even
         * when several threads ask at once.
         */
        val instance: XDAccountCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDAccountCore()
        }
    }
}
