/*
 * Converts any upstream Single error into a NetworkError, hands it to the subclass hook
 * handleNetworkError, then re-emits that NetworkError instead of the raw throwable.
 */
package com.xd.intl.common.net.transformer

import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.utils.NetworkUtils
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

internal abstract class RxNetworkErrorTransformer<T : Any> : SingleTransformer<T, T> {

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.onErrorResumeNext { throwable ->
            val ne = NetworkUtils.throwableMap2NetworkError(throwable)
            handleNetworkError(ne)
            Single.error(ne)
        }
    }

    abstract fun handleNetworkError(ne: NetworkError): Unit
}
