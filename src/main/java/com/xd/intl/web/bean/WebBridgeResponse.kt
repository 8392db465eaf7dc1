/*
 * A web function's answer to the page: its data, or a failure with a message.
 */
package com.xd.intl.web.bean

sealed class WebBridgeResponse<T> {
    data class Success<T>(val data: T) : WebBridgeResponse<T>()

    data class Failed<T>(val data: T?, val message: String) : WebBridgeResponse<T>()
}
