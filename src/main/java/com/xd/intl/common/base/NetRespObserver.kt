/*
 * Adapts an RxJava stream to OnNetReqResultListener. Each item goes to onSuccess unless it is a
 * Retrofit Response with a non-2xx code; then its parsed error body goes to onFailure with that
 * code. Errors also map to onFailure, and a null listener discards every result.
 */
package com.xd.intl.common.base

import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.XDLogger

import io.reactivex.observers.DisposableObserver

import java.io.IOException

import retrofit2.HttpException
import retrofit2.Response

class NetRespObserver<T>(
    private val listener: OnNetReqResultListener<T>? = null
) : DisposableObserver<T>() {

    override fun onNext(t: T) {
        // 处理 Retrofit#Response 的情况
        val response = t as? Response<*>
        if(response != null && !response.isSuccessful()) { // 未成功
            NetworkUtils.parseResponseErrorBody(response) {
                listener?.onFailure(response.code(), it)
            }
        } else {
            listener?.onSuccess(t)
        }
    }

    override fun onError(th: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace()
        }
        XDLogger.e("onNetResponse error: $th")
        // HttpException keeps the server's status code. An IOException maps to 1029 and any other
        // error to 1028, each carrying the exception message.
        if (th is HttpException) {
            NetworkUtils.parseResponseErrorBody(th.response()) { error ->
                listener?.onFailure(th.code(), error)
            }
        } else if (th is IOException) { // 关于网络相关的错误
            listener?.onFailure(1029, XDGError(1029, th.message))
        } else { // 其他的（非网络相关的错误）
            listener?.onFailure(1028, XDGError(1028, th.message))
        }
    }

    override fun onComplete() {

    }
}
