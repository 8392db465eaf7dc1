/*
 * Base Rx single observer that turns every result into exactly one of two callbacks. A successful
 * Retrofit response or any other value goes to onRequestSuccess. Failures are first made into a
 * NetworkError and passed through NetworkUtils.checkNetworkBlock, which receives onRequestFailure
 * as its callback.
 */
package com.xd.intl.common.net

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.NetworkUtils
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import retrofit2.Response

abstract class NetworkObserver<DATA> : SingleObserver<DATA> {

    /**
     * No-op. Subclasses get no Disposable to cancel the request with.
     */
    override fun onSubscribe(d: Disposable) {
    }


    override fun onSuccess(data: DATA) {
        // A Retrofit Response arrives through onSuccess even for a non-2xx status, so it is
        // handled here as a failure built from its error body.
        if (data is Response<*> && !data.isSuccessful){
            data.let {
                val networkError = NetworkUtils.convertErrorBody2NetworkError(it)
                NetworkUtils.checkNetworkBlock(networkError){
                    onRequestFailure(networkError)
                }
            }
        }else{
            onRequestSuccess(data)
        }
    }

    override fun onError(rawError: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            rawError.printStackTrace()
        }
        // A NetworkError that is already built is passed on as is. Any other Throwable is mapped
        // by throwableMap2NetworkError.
        if (rawError is NetworkError){
            NetworkUtils.checkNetworkBlock(rawError) {
                onRequestFailure(rawError)
            }
        }else{
            val networkError = NetworkUtils.throwableMap2NetworkError(rawError)
            NetworkUtils.checkNetworkBlock(networkError) {
                onRequestFailure(networkError)
            }
        }
    }

    abstract fun onRequestFailure(networkError: NetworkError)

    abstract fun onRequestSuccess(data: DATA)

}
