/*
 * Turns the OTP dialog's Result into a single RxJava emission: a success holding a value is
 * emitted, and anything else becomes an error. Results that arrive after the subscriber has
 * disposed are only logged.
 */
package com.xd.intl.account.v2.domain.otp

import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.ui.otp.OtpLoginDialogFragment
import com.xd.intl.common.utils.XDLogger
import io.reactivex.SingleEmitter

/**
 * Callback from a fragment dialog to the domain layer after the dialog completes the task.
 */
internal class OtpLoginResultListener(private val emitter: SingleEmitter<in OtpLoginResult>) :
    OtpLoginDialogFragment.OnOtpResultListener {

    override fun onResult(result: Result<OtpLoginResult>) {
        // Check disposed
        if (emitter.isDisposed) {
            XDLogger.w("OtpLogin emitter is disposed")
            return
        }
        // A success holding null falls through to the error path, where exceptionOrNull() is null,
        // so UnknownException is emitted.
        if (result.isSuccess) {
            result.getOrNull()?.let {
                emitter.onSuccess(it)
                return
            }
        }
        // A failure, or a success without a value
        emitter.onError(result.exceptionOrNull()
            ?: LoginException.UnknownException("OtpLogin failed with unknown exception"))
    }
}
