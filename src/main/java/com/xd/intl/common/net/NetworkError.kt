/*
 * Describes a failed request as an exception that carries the HTTP status, the server business
 * code, messages and optional extra data, and turns it into an XDGError that carries over its extra
 * data map.
 */
package com.xd.intl.common.net

import com.xd.intl.common.base.XDGError

/**
 * Extends Exception with errorMsg as its message, so it can travel through onError. detailMsg
 * defaults to errorMsg.
 */
data class NetworkError(
        val httpCode: Int,// http状态码
        val bizCode: Int,// 服务端业务码
        val errorMsg: String?,
        val detailMsg: String? = errorMsg,
        val errorDataMap: Map<String, Any>? = null
) : Exception(errorMsg)

fun NetworkError.convert2XDGError() : XDGError {
    // Only the business code and the messages are passed on. httpCode is dropped.
    return XDGError(bizCode, errorMsg, detailMsg).apply {
        setErrorDataMap(this@convert2XDGError.errorDataMap)
    }
}
