/*
 * Describes a failed request as an exception that carries the HTTP status, the server business
 * code, messages and optional extra data.
 */
package com.xd.intl.common.net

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
