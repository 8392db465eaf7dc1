/*
 * Runs the account binding flow for the signed-in user and reports one outcome through the
 * optional XDGBindResultCallback. bindByType checks the type, the network and the login state. It
 * then sends email, and phone outside the CN region, to an OTP task, and sends TapTap, Steam and
 * Apple to an AuthFragment hosted in the activity. Responses end in handleBindResultSuccess or
 * handleBindResultFailed, which turn them into onBindSuccess or an XDGError passed to
 * onBindFailed. A successful bind also records the platform name in the cached user's bound
 * accounts.
 */
package com.xd.intl.account.v2.model

import android.app.Activity
import android.os.Build
import com.xd.intl.account.XDAccountCore
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.domain.LoginTaskFactory
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl
import com.xd.intl.account.v2.ui.AuthFragment
import com.xd.intl.account.v2.ui.otp.EmailOtpType
import com.xd.intl.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.net.convert2XDGError
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * 账户绑定流程
 */
class BindModel(private val callback: XDGBindResultCallback? = null) {

    /**
     * 根据类型，获取OtpBindTask
     * @param type [LoginEntryType] EMAIL/PHONE
     * @return [OtpTask]
     */
    private fun getOtpBindTask(type: LoginEntryType): OtpTask<BindStatusBean> =
        when (type) {
            // Only EMAIL and PHONE map to a task. The only caller, reached from bindByType, passes
            // nothing else, so the throwing branch is reached only by some other call.
            LoginEntryType.EMAIL -> OtpLoginImpl(EmailOtpType.Binding)
            LoginEntryType.PHONE -> OtpLoginImpl(PhoneOtpType.Binding)
            else -> throw IllegalArgumentException("Invalid Otp bind type.")
        }

    /**
     * Maps a throwable to an XDGError in a fixed order. Cancellation comes first, then a missing
     * network overrides whatever the throwable was, then a NetworkError is converted by its own
     * helper, and anything else keeps only its message.
     */
    internal fun handleBindResultFailed(throwable: Throwable) {
        val context = LifeUtil.getApp()
        when (throwable) {
            is LoginException.CancelException -> {
                onBindFailed(
                    XDGError(
                        4099,
                        Res.getStringValue(context, "tds_cancel_bind")
                    )
                )
            }

            // 网络异常
            else -> {
                // This is checked before the NetworkError type, so an offline device always gets
                // the network-retry message, even when the throwable carries a server error.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    onBindFailed(
                        XDGError(
                            4100,
                            Res.getStringValue(context, "tds_network_error_safe_retry")
                        )
                    )
                } else if (throwable is NetworkError) {
                    onBindFailed(throwable.convert2XDGError())
                } else {
                    onBindFailed(
                        XDGError(
                            4098,
                            throwable.message
                        )
                    )
                }
            }
        }
    }

    /**
     * A request can succeed while the response reports isStatus false. That case still fails the
     * bind, with a message formatted around the platform name.
     */
    private fun handleBindResultSuccess(type: LoginEntryType, bindResp: BindStatusBean) {
        if (bindResp.isStatus) {
            // The cached user is updated before the callback fires, so a caller that reads the
            // user inside onBindResult sees the new account.
            updateUserInfo(type)
            onBindSuccess()
        } else {
            onBindFailed(
                XDGError(
                    4098, Res.getStringValue(
                        LifeUtil.getApp(),
                        "tds_bind_error_reason_format",
                        if (-100 != type.type) {
                            // When type.type is -100, or the lookup finds no entry, the format
                            // argument is an empty string.
                            LoginEntriesHelper.getLoginEntryTypeByType(type.type)?.getName() ?: ""
                        } else {
                            ""
                        }
                    )
                )
            )
        }
    }

    /**
     *  绑定失败
     */
    private fun onBindFailed(error: XDGError) {
        // Every failure path passes through here, so each is logged once before the callback runs.
        // With no callback, the failure is only logged.
        XDLogger.e("onBindFailed: ${error.message}")
        callback?.onBindResult(false, error)
    }

    /**
     * 绑定成功
     */
    private fun onBindSuccess() {
        callback?.onBindResult(true, null)
    }

    // ---------------------------授权绑定流程-------------------------------------------------------

    /**
     * [type] Steam，Apple，TapTap的绑定流程
     */
    private fun processAuthBind(activity: Activity?, type: LoginEntryType) {
        // repeat(1) runs the body once, and return@repeat serves as an early exit when creating
        // the task fails or yields nothing.
        repeat(1) {
            // createAuthTask may throw for a type it cannot handle. The exception becomes error
            // 4098 through onBindFailed instead of propagating.
            val task = runCatching { LoginTaskFactory.createAuthTask(type) }
                .onFailure {
                    onBindFailed(
                        XDGError(
                            4098,
                            it.message
                        )
                    )
                    return@repeat
                }.getOrNull() ?: return@repeat
            // The fragment is added only when an activity is given and a transaction can be
            // obtained.
            activity?.let { act ->
                act.fragmentManager?.beginTransaction()?.apply {
                    // The listener is given the bind type, this model and the activity, and the
                    // fragment is given the task.
                    add(
                        AuthFragment.newInstance(task, AuthFragmentListener(type, this@BindModel, act)),
                        "AuthFragment"
                    )
                    // On API 24 and above the transaction runs immediately, while older versions
                    // only schedule it. Both variants skip the saved-state check, so committing
                    // after onSaveInstanceState does not throw.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        commitNowAllowingStateLoss()
                    } else {
                        commitAllowingStateLoss()
                    }
                    // This sits inside apply, so it is logged only when a transaction was actually
                    // obtained.
                    LoginLogger.getInstance().login2Authorize()
                }
            }
        }
    }

    // -------------------------- Otp绑定流程：Email与Phone --------------------------------------------------------
    private fun processOtpBind(activity: Activity?, bindType: LoginEntryType) {
        // A new OTP task is built for each call and runs on the IO scheduler. Results come back on
        // the main thread, where the handlers invoke the callback.
        activity?.let {
            getOtpBindTask(bindType).process(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BindStatusBean> {
                    // The Disposable is not kept, so the single runs until it succeeds or fails.
                    override fun onSubscribe(d: Disposable) = Unit
                    override fun onError(e: Throwable) {
                        handleBindResultFailed(e)
                    }

                    override fun onSuccess(t: BindStatusBean) {
                        handleBindResultSuccess(bindType, t)
                    }
                })
        }
    }

    /**
     * Binds with a union token through the account API. Failures arrive as NetworkError, so
     * handleBindResultFailed converts them with convert2XDGError unless the device is offline.
     */
    internal fun unionBind(activity: Activity, token: UnionToken, bindType: LoginEntryType) {
        // doFinally dismisses the toast through TDSToastManager whether the request succeeds,
        // fails or is disposed.
        AccountApiManager.unionBind(token)
            .doOnSubscribe(UnionBindOnSubscribe(activity))
            .doFinally { TDSToastManager.instance().dismiss() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    handleBindResultFailed(networkError)
                }

                override fun onRequestSuccess(data: BindStatusBean) {
                    handleBindResultSuccess(bindType, data)
                }
            })
    }

    /**
     * 绑定信息写入本地缓存
     */
    private fun updateUserInfo(bindType: LoginEntryType) {
        // Does nothing when there is no current user or its bound-account list is null or empty,
        // so an empty list is never extended here.
        GlobalUserStore.currentXDUser?.let { xdUser ->
            xdUser.boundAccounts?.takeIf { it.isNotEmpty() }?.let { accounts ->
                val thirdPlatformName =
                    if (-100 != bindType.type) {
                        LoginEntriesHelper.getLoginEntryTypeByType(bindType.type)?.getName() ?: ""
                    } else {
                        ""
                    }
                // If the name is already in the list, the method returns without saving anything.
                for (e in accounts) {
                    if (thirdPlatformName.equals(e, ignoreCase = true)) {
                        return
                    }
                }

                // An empty name, from type -100 or an unknown entry, is never added. Otherwise the
                // lower-cased name is appended to the same list, written back to the user, and the
                // user is saved.
                if (thirdPlatformName.isNotEmpty()) {
                    accounts.add(thirdPlatformName.lowercase(Locale.US))
                    xdUser.boundAccounts = accounts
                    GlobalUserStore.saveXDUser(xdUser)
                }
            }
        }
    }

    /**
     * Rejects DEFAULT and GUEST with error 9999 through onBindFailed and returns false, which
     * makes bindByType stop.
     */
    private fun validateBindType(bindType: LoginEntryType) =
        when (bindType) {
            LoginEntryType.DEFAULT -> {
                onBindFailed(XDGError(XDAccountCore.ACCOUNT_COMMON_ERROR_CODE, "can't bind Default type."))
                false
            }

            LoginEntryType.GUEST -> {
                onBindFailed(XDGError(XDAccountCore.ACCOUNT_COMMON_ERROR_CODE, "Guest is not supported to bind."))
                false
            }

            else -> true
        }

    /**
     * The network is checked before the login state, so an offline device reports the network
     * error even when nobody is logged in.
     */
    private fun validateStatus(activity: Activity?) =
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            onBindFailed(
                XDGError(
                    4100,
                    Res.getStringValue(activity, "tds_network_error_safe_retry")
                )
            )

            false
        } else if (GlobalUserStore.currentXDUser == null) {
            onBindFailed(
                XDGError(
                    4098,
                    "Please Login First."
                )
            )

            false
        } else true

    /**
     * Public entry point. A validation failure reports its own error once and stops, before any
     * task or fragment is created.
     */
    fun bindByType(activity: Activity?, bindType: LoginEntryType) {
        repeat(1) {
            if (!validateBindType(bindType) || !validateStatus(activity)) {
                return@repeat
            }
            // PHONE takes the OTP path only outside the CN region. For example, PHONE with
            // isRegionTypeCN() true matches neither branch and ends in the unsupported error 4098.
            if (LoginEntryType.EMAIL == bindType
                || (LoginEntryType.PHONE == bindType && !XDConfigManager.getInstance().isRegionTypeCN())
            ) {
                processOtpBind(activity, bindType)
            } else if (LoginEntryType.TAP_TAP == bindType
                || LoginEntryType.STEAM == bindType
                || LoginEntryType.APPLE == bindType
            ) {
                // TapTap, Steam and Apple go through the third-party auth flow hosted by
                // AuthFragment.
                processAuthBind(activity, bindType)
            } else {
                // Every other type is logged and reported as failed, so the caller still gets a
                // result.
                XDLogger.w("Unsupported bind type: ${bindType.getName()}")
                onBindFailed(XDGError(4098, "Unsupported bind type: ${bindType.getName()}"))
            }
        }
    }
}
