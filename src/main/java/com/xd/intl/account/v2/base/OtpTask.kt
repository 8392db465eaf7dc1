/*
 * One OTP flow (login, bind or unbind by a code sent to an email or phone), run on an activity.
 */
package com.xd.intl.account.v2.base

import android.app.Activity
import io.reactivex.Single

interface OtpTask<T> {
    fun process(activity: Activity): Single<T>
}
