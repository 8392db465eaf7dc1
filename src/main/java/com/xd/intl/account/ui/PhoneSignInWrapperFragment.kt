/*
 * The CN phone screen: a phone number, a code sent to it, and a confirm button, for signing in,
 * binding, or unbinding the bound phone (whose number the server knows). PhoneVerificationPresenterImpl
 * does the requests; results go to the AuthorizationSaveThirdTokenStub: a login through
 * onPhoneSignInResult, a bind or unbind through onPhoneBindStatusResult, closing through
 * signInCancel. After a login or unbind result, or a close outside binding, the screen removes
 * itself; a bind leaves that to the account core.
 */
package com.xd.intl.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.xd.intl.account.base.PhoneVerificationContract
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.impl.PhoneVerificationPresenterImpl
import com.xd.intl.common.R
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.widget.TDSToastManager

/**
 * Shows the same R.layout.xd_otp_verification layout that OtpLoginDialogFragment uses, but as a
 * hosted fragment. PhoneVerificationPresenterImpl reports each step back through the
 * PhoneVerificationView methods below.
 */
class PhoneSignInWrapperFragment : SignInFragment(), PhoneVerificationContract.PhoneVerificationView {
    /**
     * Set only by newInstance, together with stub. A fragment built any other way starts in
     * MODE_LOGIN with no stub.
     */
    private var mode = MODE_LOGIN
    private var stub: AuthorizationSaveThirdTokenStub? = null
    /**
     * Created with the fragment and attached in onViewCreated. onDestroyView detaches it, so
     * presenter callbacks are bound to the view's lifetime.
     */
    private val presenter = PhoneVerificationPresenterImpl()
    private var tvTips: TextView? = null
    private var etPhone: EditText? = null
    private var etCode: EditText? = null

    companion object {
        const val MODE_LOGIN = 0
        const val MODE_BIND = 1
        const val MODE_UNBIND = 2

        fun newInstance(mode: Int, stub: AuthorizationSaveThirdTokenStub) =
            PhoneSignInWrapperFragment().apply {
                this.mode = mode
                this.stub = stub
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.xd_otp_verification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        // A clickable root consumes touches, so taps on this full-screen fragment do not fall
        // through to the views beneath it.
        view.isClickable = true
        tvTips = view.findViewById(R.id.tv_error_tips)
        etPhone = view.findViewById(R.id.et_account)
        etCode = view.findViewById(R.id.et_code)
        // This screen has no area code, so the number goes to the presenter exactly as typed.
        view.findViewById<View>(R.id.et_area_code).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_title).text =
            Res.getStringValue(activity, if (mode == MODE_UNBIND) "xdg_unbind_phone" else "xdg_phone_sign_in")
        // In unbind mode the phone field is hidden. Its text is still read on confirm and goes
        // into the SignInToken.
        if (mode == MODE_UNBIND) {
            etPhone?.visibility = View.GONE
        }
        view.findViewById<View>(R.id.tv_send_code).setOnClickListener {
            // Clears the previous error or "code sent" tip before each new request.
            tvTips?.text = ""
            if (mode == MODE_UNBIND) {
                presenter.sendCode4UnbindProcess()
            } else {
                // Login and bind share this call and differ only in isBindProcess. For example,
                // MODE_BIND passes true and MODE_LOGIN passes false.
                presenter.sendCode4LoginOrBindProcess(etPhone?.text.toString(), isBindProcess = mode == MODE_BIND)
            }
        }
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // The token is built the same way in every mode. MODE_LOGIN checks it as a login.
            // MODE_BIND calls checkVerifyCode4BindOrUnbindProcess(token, true), and MODE_UNBIND
            // calls it with false.
            val token = SignInToken(LoginEntryType.PHONE.type, etPhone?.text.toString(), etCode?.text.toString())
            if (mode == MODE_LOGIN) {
                presenter.checkVerifyCode4LoginProcess(token)
            } else {
                presenter.checkVerifyCode4BindOrUnbindProcess(token, mode == MODE_BIND)
            }
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            // Whether or not the screen is removed, signInCancel is always reported with PHONE as
            // the entry type.
            if (mode != MODE_BIND) remove()
            stub?.signInCancel(LoginEntryType.PHONE)
        }
    }

    /**
     * Detaching pairs with the attachView in onViewCreated, so each created view is attached once
     * and detached once.
     */
    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun showLoading() = TDSToastManager.instance().showLoading(activity)

    override fun hideLoading() = TDSToastManager.instance().dismiss()

    override fun showToast(toast: String) = ToastUtils.showShort(activity, toast)

    /**
     * sendResult is not read. Every successful send shows the same tip and moves focus to the code
     * field.
     */
    override fun showStepInputVerificationCodeView(sendResult: CodeSendResult?) {
        tvTips?.text = Res.getStringValue(activity, "xdg_code_sent")
        etCode?.requestFocus()
    }

    override fun showStepWebRiskView() {
        tvTips?.text = Res.getStringValue(activity, "xdg_risk_verify_failed")
    }

    /**
     * The code field is cleared, and focus goes back to the phone field so the number can be
     * checked again.
     */
    override fun showStepInputPhoneNumViewWhenVerifyCodeError() {
        etCode?.setText("")
        etPhone?.requestFocus()
    }

    /**
     * The screen is removed before the stub hears the result, whether user or error is set. It
     * does not read either value itself.
     */
    override fun sendSignInResult(user: XDGUser?, error: XDGError?) {
        remove()
        stub?.onPhoneSignInResult(user, error)
    }

    override fun showPhoneNumberFormatErrorTips(tips: String) {
        tvTips?.text = tips
    }

    override fun showVerificationErrorTips(tips: String) {
        tvTips?.text = tips
    }

    /**
     * This serves both bind and unbind. mode != MODE_BIND holds for MODE_UNBIND, so only a bind
     * leaves the screen in place.
     */
    override fun onBindProcessResultCall(bindStatus: BindStatusBean?, error: XDGError?) {
        if (mode != MODE_BIND) remove()
        stub?.onPhoneBindStatusResult(bindStatus, error)
    }
}
