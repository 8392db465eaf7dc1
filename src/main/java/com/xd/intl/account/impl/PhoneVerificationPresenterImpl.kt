/*
 * Drives phone-number login, binding and unbinding by verification code. Each public method checks
 * or prepares its input, then runs a TDSGlobalAccountComponent request on the io scheduler. The
 * result comes back on the Android main thread through a NetRespObserver, which passes it to the
 * attached view. The only shared state is mView: attachView sets it and detachView clears it, and
 * every callback reaches it through a safe call. A successful login goes on to getUserInfo, while
 * bind and unbind report through onBindProcessResultCall. Failure handlers map server error codes
 * from the companion object to specific view prompts, and login flows also update LoginLogger
 * counters.
 */
package com.xd.intl.account.impl

import com.xd.intl.account.base.PhoneVerificationContract
import com.xd.intl.account.base.PhoneVerificationContract.PhoneVerificationView
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.entity.VerificationReqParam
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhoneVerificationPresenterImpl : PhoneVerificationContract.PhoneVerificationPresenter {
    /**
     * Receives every UI callback. It is null before attachView and after detachView; responses
     * that arrive then still do their side effects, such as logging and saving the token, but show
     * nothing.
     */
    private var mView: PhoneVerificationView? = null

    /**
     * Call this before starting any request so that the loading and result callbacks reach a
     * screen. Only one view is held, so a second call replaces the first.
     */
    fun attachView(view: PhoneVerificationView) {
        mView = view
    }

    fun detachView() {
        mView = null
    }

    /**
     * Login and bind send the same request. isBindProcess only decides whether LoginLogger records
     * the attempt and its outcome.
     */
    override fun sendCode4LoginOrBindProcess(phoneNumber: String, countryCode: String?, riskSig: String?, isBindProcess: Boolean) {
        // A number rejected locally returns before any loading indicator or request, so there is
        // nothing to hide afterwards.
        if (!checkPhoneNumber(phoneNumber)) {
            return
        }

        // Only login sends are counted, so the count matches the codeSendSuccess and
        // codeSendFailed calls that use the same condition.
        if (!isBindProcess) {
            LoginLogger.getInstance().increaseCodeSendCount()
        }

        mView?.showLoading()

        // A null countryCode falls back to "86". An empty string is passed on as it is.
        val param = VerificationReqParam(phoneNumber, countryCode ?: "86")
        // The risk signature header is added only when riskSig is non-empty. For example, both
        // null and "" send an empty header map.
        val headers = if (riskSig.isNullOrEmpty())
            mapOf<String, String>()
        else
            mapOf("Risk-Authenticate-Sig" to riskSig)

        // 调用统一服务：发送手机验证码
        TDSGlobalAccountComponent
                .sendVerificationCode(param, headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                    // hideLoading runs before the code is mapped, so the indicator is cleared on
                    // every failure branch.
                    override fun onFailure(statusCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        if (!isBindProcess) {
                            // If the error has no message, the logged text is built from its code
                            // instead.
                            LoginLogger.getInstance().codeSendFailed(xdgError.message ?: "unknown error: " + xdgError.code)
                        }
                        when (xdgError.code) {
                            ERROR_CODE_FREQUENT_REQUEST -> {
                                // api限流，请求过于频繁
                                mView?.showToast(xdgError.message ?: "请求频繁，请稍后尝试")
                            }
                            // A slide-verification failure and a risky account lead to the same
                            // web risk step.
                            ERROR_CODE_SLIDE_VERIFY_ERROR,
                            ERROR_CODE_RISK_ACCOUNT -> {
                                mView?.showStepWebRiskView()
                            }
                            ERROR_CODE_PHONE_FORMAT_ERROR -> {
                                // 手机号码格式错误
                                mView?.showPhoneNumberFormatErrorTips(xdgError.message
                                        ?: "手机号格式错误")
                            }
                            // Code 1029 shows a fixed toast here. The other handlers use the
                            // tds_network_error_safe_retry string resource for this code.
                            1029 -> {
                                mView?.showToast("发送失败")
                            }
                            else -> {
                                mView?.showToast(xdgError.message ?: "Unknown error: ${xdgError.code}")
                            }
                        }
                    }

                    override fun onSuccess(t: CodeSendResult) {
                        mView?.hideLoading()
                        if (!isBindProcess) {
                            LoginLogger.getInstance().codeSendSuccess()
                        }
                        // The CodeSendResult is passed unchanged to the code-entry step.
                        mView?.showStepInputVerificationCodeView(t)
                    }
                }))
    }

    /**
     * The request carries only the optional risk header and no phone number, unlike the login and
     * bind send.
     */
    override fun sendCode4UnbindProcess(countryCode: String?, riskSig: String?) {
        mView?.showLoading()

        val headers = if (riskSig.isNullOrEmpty())
            mapOf<String, String>()
        else
            mapOf("Risk-Authenticate-Sig" to riskSig)

        // 调用统一服务：发送手机验证码（解绑所需）
        TDSGlobalAccountComponent
                .sendVerificationCode4BindProcess(headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                    override fun onFailure(statusCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        // Apart from the risk codes, failures are shown inline with
                        // showVerificationErrorTips rather than as a toast. Code 1029 is replaced
                        // by a localized string read through the application context.
                        when (xdgError.code) {
                            ERROR_CODE_SLIDE_VERIFY_ERROR,
                            ERROR_CODE_RISK_ACCOUNT -> {
                                mView?.showStepWebRiskView()
                            }
                            else -> {
                                val message = if (xdgError.code == 1029) {
                                    Res.getStringValue(
                                            LifeUtil.getApp(),
                                            "tds_network_error_safe_retry"
                                    )
                                } else {
                                    xdgError.message
                                            ?: "unknown error: ${xdgError.code}"
                                }
                                mView?.showVerificationErrorTips(message)
                            }
                        }
                    }

                    override fun onSuccess(t: CodeSendResult) {
                        mView?.hideLoading()
                        mView?.showStepInputVerificationCodeView(t)
                    }
                }))
    }

    /**
     * Checks the code by signing in with the token, and passes the logger's eventSessionId along
     * with it.
     */
    override fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken) {
        LoginLogger.getInstance().increaseCodeVerifyCount()
        mView?.showLoading()
        // 调用统一服务：通过账号类型（手机）登录
        TDSGlobalAccountComponent
                .signIn(phoneSignInToken, LoginLogger.getInstance().eventSessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<XDAccessToken> {
                    override fun onFailure(statusCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        // Every failure is logged before it is mapped to a prompt.
                        LoginLogger.getInstance().codeVerifyFailed(xdgError.message
                                ?: "unknown error: " + xdgError.code)
                        when (xdgError.code) {
                            ERROR_CODE_VERIFY_ERROR -> {
                                // 验证码错误
                                mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                            }
                            1029 -> {
                                mView?.showToast(
                                        Res.getStringValue(
                                                LifeUtil.getApp(),
                                                "tds_network_error_safe_retry"
                                        )
                                )
                            }
                            ERROR_CODE_FREQUENT_SIGN_IN -> {
                                // 登录过于频繁，请稍后尝试
                                mView?.showVerificationErrorTips(xdgError.message
                                        ?: "登录频繁，请稍后尝试")
                            }
                            else -> {
                                mView?.showToast(xdgError.message ?: "unknown error: ${xdgError.code}")
                            }
                        }
                    }

                    // The overall login result does not reach the view here. It arrives through
                    // sendSignInResult once getUserInfo finishes, and no new loading indicator is
                    // shown in between.
                    override fun onSuccess(t: XDAccessToken) {
                        mView?.hideLoading()
                        LoginLogger.getInstance().codeVerifySuccess()
                        //保存 xdAccessToken
                        GlobalUserStore.saveAccessToken(t)
                        // 调用统一服务：获取用户信息
                        getUserInfo()
                    }
                }))
    }

    /**
     * Routes to bindProcess or unbindProcess. Both report success through onBindProcessResultCall.
     */
    override fun checkVerifyCode4BindOrUnbindProcess(phoneSignInToken: SignInToken, isBindProcess: Boolean) {
        if (isBindProcess) {
            bindProcess(phoneSignInToken)
        } else {
            unbindProcess(phoneSignInToken)
        }
    }

    private fun bindProcess(phoneSignInToken: SignInToken) {
        mView?.showLoading()
        // 调用统一服务：关联其他渠道认证账号
        TDSGlobalAccountComponent
                .bind(phoneSignInToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                    override fun onFailure(statusCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        when (xdgError.code) {
                            // A wrong code keeps the user on the code step with an inline tip.
                            ERROR_CODE_VERIFY_ERROR -> {//验证码错误
                                mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                            }
                            else -> {
                                // Any other failure sends the view back to phone-number entry and
                                // then shows a toast. Code 1029 uses the localized retry text
                                // instead of the server message.
                                mView?.showStepInputPhoneNumViewWhenVerifyCodeError()
                                val message = if (xdgError.code == 1029) {
                                    Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                                } else {
                                    xdgError.message ?: "unknown error: ${xdgError.code}"
                                }
                                mView?.showToast(message)
                            }
                        }
                    }

                    override fun onSuccess(t: BindStatusBean) {
                        mView?.hideLoading()
                        mView?.onBindProcessResultCall(t, null)
                    }
                }))
    }

    /**
     * Builds the unbind request from the token's loginType and secret.
     */
    private fun unbindProcess(phoneSignInToken: SignInToken) {
        mView?.showLoading()
        TDSGlobalAccountComponent.unBind(UnbindTypeBean(phoneSignInToken.loginType, phoneSignInToken.secret))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                    override fun onFailure(statusCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        when (xdgError.code) {
                            ERROR_CODE_VERIFY_ERROR -> {//验证码错误
                                mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                            }
                            else -> {
                                // Failures other than a wrong code go through the same callback as
                                // success, but as (null, error). The view has to check which
                                // argument is non-null.
                                mView?.onBindProcessResultCall(null, xdgError)
                            }
                        }
                    }

                    override fun onSuccess(t: BindStatusBean) {
                        mView?.hideLoading()
                        mView?.onBindProcessResultCall(t, null)
                    }
                }))
    }

    /**
     * This is the last step of login. Every outcome is reported through sendSignInResult with
     * exactly one non-null argument.
     */
    private fun getUserInfo() {
        // 调用统一服务：获取用户信息
        TDSGlobalAccountComponent
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGUser> {
                    override fun onFailure(statusCode: Int, xdgError: XDGError) {
                        // An HTTP 401 is replaced by XDGError 4101 "XD_TOKEN_EXPIRED", whatever
                        // the server sent in the body. All other failures are passed on unchanged.
                        if (401 == statusCode) {
                            mView?.sendSignInResult(null, XDGError(
                                    4101,
                                    "XD_TOKEN_EXPIRED"
                            ))
                        } else {
                            mView?.sendSignInResult(null, xdgError)
                        }
                    }

                    override fun onSuccess(t: XDGUser) {
                        mView?.sendSignInResult(t, null)
                    }
                }))
    }

    /**
     * Accepts only strings of exactly 11 characters that start with "1". For example,
     * "12345678901" passes, while "02345678901" and the 10-character "1234567890" are rejected
     * with the format tip.
     */
    private fun checkPhoneNumber(phoneNumber: String): Boolean {
        if (phoneNumber.isEmpty() || phoneNumber.length != 11 || !phoneNumber.startsWith("1")) {
            mView?.showPhoneNumberFormatErrorTips("手机号码格式错误")
            return false
        }
        return true
    }

    /**
     * Only these codes and the literal 1029 get special handling. Any other code falls to the else
     * branch of each when, which uses the server message or "unknown error" with the code.
     */
    companion object {
        private const val ERROR_CODE_FREQUENT_SIGN_IN = 42900 //登陆过于频繁，请稍后尝试
        private const val ERROR_CODE_PHONE_FORMAT_ERROR = 40022 //手机格式错误
        private const val ERROR_CODE_VERIFY_ERROR = 40114 //验证码错误
        private const val ERROR_CODE_RISK_ACCOUNT = 40024 //帐号存在风险
        private const val ERROR_CODE_SLIDE_VERIFY_ERROR = 40025 //滑动验证码错误
        private const val ERROR_CODE_FREQUENT_REQUEST = 42901 //请求过于频繁，请稍后尝试
    }
}
