/*
 * Provides Rx helpers: one runs an Observable on the io scheduler and delivers its result on the
 * main thread to a listener, optionally behind a loading dialog. The other two send a result or
 * error to a SingleEmitter only while it is still active.
 */
package com.xd.intl.common.utils

import android.app.Activity
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.callback.OnNetReqResultListener
import io.reactivex.Observable
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * <p>RxExtension</p>
 *
 */

/**
 * 执行RX的一次性任务
 * @param activity 上下文窗口
 * @param result 回调接口
 * @param showLoading 是否显示加载动画，默认不显示
 */
fun <T> Observable<T>.runWithActivity(
    activity: Activity,
    result: OnNetReqResultListener<T>,
    showLoading: Boolean? = false,
) {
    // Comparing with true makes a null showLoading behave like false.
    if (true == showLoading) {
        // The loading dialog is shown when this chain is subscribed and hidden when it finishes or
        // is disposed.
        subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLoadingTransformer.newAutoLoadingTransformer(activity))
            .subscribe(NetRespObserver(result))
    } else {
        subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(result))
    }
}

/**
 * 安全的SingleEmitter的OnError调用
 * @param throwable throwable
 */
fun <T> SingleEmitter<T>.safeOnError(throwable: Throwable) {
    // Once the subscriber has disposed, the error is dropped here and never reaches the emitter.
    if (!isDisposed) {
        onError(throwable)
    }
}

/**
 * 安全的SingleEmitter的OnSuccess调用
 * @param result t
 */
fun <T : Any> SingleEmitter<T>.safeOnSuccess(result: T) {
    // Same guard as safeOnError: a result arriving after disposal is ignored.
    if (!isDisposed) {
        onSuccess(result)
    }
}
