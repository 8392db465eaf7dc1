/*
 * Runs one OTP flow by showing the OTP dialog for the given type on the activity's main thread.
 * The dialog's result becomes the Single's value: the access token for a login, the bind status
 * for a bind or an unbind. Closing the dialog fails the Single with CancelException.
 */
package com.xd.intl.account.v2.domain.otp

import android.app.Activity
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.ui.otp.OtpLoginDialogFragment
import com.xd.intl.account.v2.ui.otp.OtpType
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

internal class OtpLoginImpl<T>(private val type: OtpType) : OtpTask<T> {

    @Suppress("UNCHECKED_CAST")
    override fun process(activity: Activity): Single<T> =
        Single.create<OtpLoginResult> { emitter ->
            OtpLoginDialogFragment.newInstance(type, OtpLoginResultListener(emitter))
                .show(activity.fragmentManager, OtpLoginDialogFragment.TAG)
        }.subscribeOn(AndroidSchedulers.mainThread())
            .map { result ->
                when (result) {
                    is OtpLoginResult.LogIn -> result.accessToken
                    is OtpLoginResult.Bind -> result.bindStatus
                    is OtpLoginResult.Unbind -> result.bindStatus
                } as T
            }
}
