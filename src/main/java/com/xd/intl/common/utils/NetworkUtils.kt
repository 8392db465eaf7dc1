/*
 * Connectivity, and the mapping of failed requests to XDGError / NetworkError. An error body is the
 * server's JSON {"code": .., "error_msg": .., "detail": ..}; 1029 stands for a network failure and
 * 1028 for any other.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.convert2XDGError
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

object NetworkUtils {
    private const val NETWORK_ERROR = 1029
    private const val COMMON_ERROR = 1028

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    private fun readErrorBody(response: Response<*>?): JsonObject? = try {
        response?.errorBody()?.string()?.let { JsonParser.parseString(it).asJsonObject }
    } catch (e: Exception) {
        null
    }

    private fun JsonObject.str(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString

    fun parseResponseErrorBody(response: Response<*>?, callback: (XDGError) -> Unit) {
        callback(convertErrorBody2NetworkError(response).convert2XDGError())
    }

    fun convertErrorBody2NetworkError(response: Response<*>?): NetworkError {
        val httpCode = response?.code() ?: 0
        val body = readErrorBody(response)
        val code = body?.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: httpCode
        val message = body?.str("error_msg") ?: response?.message() ?: "request failed"
        // The body's "data" object, when there is one, carries what the error is about (the
        // conflicting sign-ins, a dialog's texts...).
        @Suppress("UNCHECKED_CAST")
        val data = body?.get("data")?.takeIf { it.isJsonObject }
            ?.let { GsonUtils.getGson().fromJson(it, Map::class.java) as Map<String, Any> }
        return NetworkError(httpCode, code, message, body?.str("detail") ?: message, data)
    }

    fun throwableMap2NetworkError(throwable: Throwable): NetworkError = when (throwable) {
        is NetworkError -> throwable
        is HttpException -> convertErrorBody2NetworkError(throwable.response())
        is IOException -> NetworkError(0, NETWORK_ERROR, throwable.message)
        else -> NetworkError(0, COMMON_ERROR, throwable.message)
    }

    /** Tells the user when a request failed because the device is offline, then hands the error on. */
    fun checkNetworkBlock(error: NetworkError, block: () -> Unit) {
        if (error.bizCode == NETWORK_ERROR && !isNetworkAvailable(LifeUtil.getApp())) {
            ToastUtils.showShort(LifeUtil.getApp(), Res.getStringValue(LifeUtil.getApp(), "tds_network_error_retry"))
        }
        block()
    }
}
