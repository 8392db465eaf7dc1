/*
 * Shows the loading indicator on the activity when a union bind request starts.
 */
package com.xd.intl.account.v2.model

import android.app.Activity
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

internal class UnionBindOnSubscribe(activity: Activity) : Consumer<Disposable> {
    private val activityRef = WeakReference(activity)

    override fun accept(d: Disposable) {
        TDSToastManager.instance().showLoading(activityRef.get())
    }
}
