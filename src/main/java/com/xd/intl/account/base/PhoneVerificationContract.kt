/*
 * Declares both sides of a phone verification flow for sign-in, binding and unbinding. The view
 * side offers loading, toast, error tips and step-switching hooks, plus result callbacks. The
 * presenter side sends codes and checks entered codes. Results reach the view as nullable value
 * and error pairs, so either one may be absent.
 */
package com.xd.intl.account.base

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser

interface PhoneVerificationContract {

    interface PhoneVerificationView {
        fun showLoading()

        fun hideLoading()

        fun showToast(toast: String)

        /**
         * The send result may be null. When present, it carries the send status and the resend
         * time.
         */
        fun showStepInputVerificationCodeView(sendResult: CodeSendResult?)

        fun showStepWebRiskView()

        fun showStepInputPhoneNumViewWhenVerifyCodeError()

        fun sendSignInResult(user: XDGUser?, error: XDGError?)

        fun showPhoneNumberFormatErrorTips(tips: String)

        fun showVerificationErrorTips(tips: String)

        fun onBindProcessResultCall(bindStatus: BindStatusBean?, error: XDGError?)

    }

    /**
     * Only the phone number is required to send a login or bind code. The country code and risk
     * signature default to null and isBindProcess defaults to false, so a plain call sends a login
     * code.
     */
    interface PhoneVerificationPresenter {
        /**
         *  @description : Login or bind code send
         *  @param :phoneNumber
         */
        fun sendCode4LoginOrBindProcess(phoneNumber: String, countryCode: String? = null, riskSig: String? = null, isBindProcess: Boolean = false)

        /**
         *  @description :Unbind code send
         */
        fun sendCode4UnbindProcess(countryCode: String? = null, riskSig: String? = null)

        /**
         *  @description : Login verify code check
         */
        fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken)

        /**
         *  @description : Bind or unbind verify code check
         */
        fun checkVerifyCode4BindOrUnbindProcess(phoneSignInToken: SignInToken, isBindProcess: Boolean)
    }

}
