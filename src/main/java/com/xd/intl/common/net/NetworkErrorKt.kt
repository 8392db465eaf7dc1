/*
 * Turns a NetworkError into an XDGError and carries over its extra data map.
 */
package com.xd.intl.common.net

import com.xd.intl.common.base.XDGError

fun NetworkError.convert2XDGError() : XDGError {
    // Only the business code and the messages are passed on. httpCode is dropped.
    return XDGError(bizCode, errorMsg, detailMsg).apply {
        setErrorDataMap(this@convert2XDGError.errorDataMap)
    }
}
