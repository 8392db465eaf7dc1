/*
 * A web function's answer to the page: its data, or a failure with a message. The page reads it as
 * JSON: {"success": true, "data": ...} or {"success": false, "message": ..., "data": ...}.
 */
package com.xd.intl.web.bean

sealed class WebBridgeResponse<T>(val success: Boolean) {
    data class Success<T>(val data: T) : WebBridgeResponse<T>(true)

    data class Failed<T>(val data: T?, val message: String) : WebBridgeResponse<T>(false)
}
