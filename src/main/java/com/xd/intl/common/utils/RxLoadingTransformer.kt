/*
 * Wraps an Observable so a shared loading dialog is shown on subscription and dismissed when the
 * stream completes, fails or is disposed.
 */
package com.xd.intl.common.utils

import android.app.Activity
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.ObservableTransformer
import java.lang.ref.WeakReference

/**
 * <p>RxLoadingTransformer</p>
 *
 */
object RxLoadingTransformer {

    /**
     * 描述：自动加载框，使用默认的加载框内容
     *
     * @param activity 上下文窗口
     */
    @JvmStatic
    fun <T> newAutoLoadingTransformer(activity: Activity): ObservableTransformer<T, T> {
        // A weak reference keeps the transformer from holding the activity alive, so get() may
        // return null after the activity is collected.
        val weakActivity = WeakReference(activity)
        return ObservableTransformer { upstream ->
            upstream
                .doOnSubscribe { TDSToastManager.instance().showLoading(weakActivity.get()) }
                .doFinally { TDSToastManager.instance().dismiss() }
        }
    }
}
