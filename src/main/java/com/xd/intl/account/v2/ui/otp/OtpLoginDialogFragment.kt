/*
 * The OTP screen for an email or a phone number: the account (fixed when unbinding), the phone's
 * area code, a send-code button and the code. Each step is an OtpAction run against the account
 * server. Sending shows its outcome as a tip; confirming logs in, binds or unbinds, and the
 * result closes the screen through OnOtpResultListener. A wrong code (40114) or a refused send
 * keeps the screen open with the server's message; closing reports CancelException.
 */
package com.xd.intl.account.v2.ui.otp

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.OtpUnionToken
import com.xd.intl.account.v2.domain.otp.OtpLoginResult
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.utils.Res
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Unlike PhoneSignInWrapperFragment, it calls AccountApiManager directly with no presenter. Each
 * step ends either in a tip or in a single Result delivered to the listener.
 */
internal class OtpLoginDialogFragment : BaseDialogFragment() {

    /**
     * Receives Result.success with the finished OtpLoginResult, or Result.failure with the error.
     * Closing the dialog gives CancelException.
     */
    interface OnOtpResultListener {
        fun onResult(result: Result<OtpLoginResult>)
    }

    /**
     * Set by newInstance. EmailOtpType.Login is the default.
     */
    private var type: OtpType = EmailOtpType.Login
    /**
     * Cleared after the first result, so onResult fires at most once even if a close and a
     * response both reach finish.
     */
    private var listener: OnOtpResultListener? = null
    private var tvTips: TextView? = null
    private var etAccount: EditText? = null
    private var etAreaCode: EditText? = null
    private var etCode: EditText? = null

    companion object {
        const val TAG = "OtpLoginDialogFragment"
        private const val ERROR_CODE_VERIFY_ERROR = 40114

        fun newInstance(type: OtpType, listener: OnOtpResultListener) =
            OtpLoginDialogFragment().apply {
                this.type = type
                this.listener = listener
            }
    }

    /**
     * Every EmailOtpType maps to the EMAIL code, and any other OtpType maps to PHONE.
     */
    private val loginType
        get() = if (type is EmailOtpType) LoginEntryType.EMAIL.type else LoginEntryType.PHONE.type

    /**
     * Non-null only for the two Unbinding types. It chooses the send endpoint and fills in the
     * account field.
     */
    private val unbindAccount
        get() = when (val t = type) {
            is EmailOtpType.Unbinding -> t.account
            is PhoneOtpType.Unbinding -> t.account
            else -> null
        }

    override fun getLayoutResId() = R.layout.xd_otp_verification

    override fun initView(rootView: View) {
        tvTips = rootView.findViewById(R.id.tv_error_tips)
        etAccount = rootView.findViewById(R.id.et_account)
        etAreaCode = rootView.findViewById(R.id.et_area_code)
        etCode = rootView.findViewById(R.id.et_code)
        rootView.findViewById<TextView>(R.id.tv_title).text = Res.getStringValue(
            activity, if (type is EmailOtpType) "xdg_email_verification" else "xdg_phone_verification"
        )
        // Email has no area code. The hidden field stays empty, so ifEmpty turns areaCode into
        // null.
        if (type is EmailOtpType) etAreaCode?.visibility = View.GONE
        // The bound account is shown but cannot be edited. An empty one also hides the field,
        // though its empty text is still sent.
        unbindAccount?.let {
            etAccount?.setText(it)
            etAccount?.isEnabled = false
            if (it.isEmpty()) etAccount?.visibility = View.GONE
        }
        rootView.findViewById<View>(R.id.tv_send_code).setOnClickListener {
            // An empty area field sends a null areaCode, while "86" sends "86". In unbind mode the
            // account comes from the locked field.
            val param = OtpReqParam(loginType, etAccount?.text.toString(), etAreaCode?.text?.toString()?.ifEmpty { null })
            dispatch(if (unbindAccount != null) OtpAction.SendCode4Unbind(param) else OtpAction.SendCode(param))
        }
        rootView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val code = etCode?.text.toString()
            // A token is built for every type, but the unbind branch ignores it and sends only
            // loginType and the code.
            val token = OtpUnionToken(loginType, etAccount?.text.toString(), code, etAreaCode?.text?.toString()?.ifEmpty { null })
            dispatch(
                when (type) {
                    // Login types log in and Binding types bind. The else branch covers both
                    // Unbinding types.
                    EmailOtpType.Login, PhoneOtpType.Login -> OtpAction.LogIn(token)
                    EmailOtpType.Binding, PhoneOtpType.Binding -> OtpAction.Bind(token)
                    else -> OtpAction.Unbind(UnbindTypeBean(loginType, code))
                }
            )
        }
        // Close goes through the back-press handling, so both report CancelException.
        rootView.findViewById<View>(R.id.iv_close).setOnClickListener { onDialogBackPressed() }
    }

    private fun dispatch(action: OtpAction) {
        // Clears the last tip before each request.
        tvTips?.text = ""
        // Send actions yield a CodeSendResult, while the other three are wrapped in
        // OtpLoginResult. That wrapping is how the success branch tells a finished step from a
        // sent code.
        val request: Single<out Any> = when (action) {
            is OtpAction.SendCode -> AccountApiManager.sendOtp(action.otpReqParam, action.sig)
            is OtpAction.SendCode4Unbind -> AccountApiManager.sendOtp4Unbind(action.otpReqParam, action.sig)
            is OtpAction.LogIn -> AccountApiManager.unionLogin(action.unionToken).map { OtpLoginResult.LogIn(it) }
            is OtpAction.Bind -> AccountApiManager.unionBind(action.unionToken).map { OtpLoginResult.Bind(it) }
            is OtpAction.Unbind -> AccountApiManager.unbind(action.unbindTypeBean).map { OtpLoginResult.Unbind(it) }
        }
        // The request runs on the io thread, and results come back on the main thread because both
        // outcomes touch views or dismiss the dialog.
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data is OtpLoginResult) {
                    finish(Result.success(data))
                } else {
                    tvTips?.text = Res.getStringValue(activity, "xdg_code_sent")
                }
            }, { e ->
                val keepOpen = action is OtpAction.SendCode || action is OtpAction.SendCode4Unbind
                        || (e as? NetworkError)?.bizCode == ERROR_CODE_VERIFY_ERROR
                if (keepOpen) {
                    tvTips?.text = e.message
                } else {
                    finish(Result.failure(e))
                }
            })
    }

    /**
     * Dismisses first, then reports, then drops the listener. A second call therefore only
     * dismisses again.
     */
    private fun finish(result: Result<OtpLoginResult>) {
        dismissAllowingStateLoss()
        listener?.onResult(result)
        listener = null
    }

    /**
     * Both back and close end the flow as CancelException.
     */
    override fun onDialogBackPressed() {
        finish(Result.failure(LoginException.CancelException()))
    }
}
