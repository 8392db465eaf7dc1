/*
 * Answers the web bridge's "getAccessToken" call. It reads the current token from GlobalUserStore
 * and passes it to the callback as a success, or sends a failure with the message "token is empty"
 * when no token is set.
 */
package com.xd.intl.account.webkit

import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

class GetAccessTokenFunction : IWebFunction {
    override fun getName(): String {
        return "getAccessToken"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        val accessToken = GlobalUserStore.currentAccessToken
        // Only null counts as missing. The callback runs exactly once on either path, which is why
        // this branch returns.
        if (accessToken == null) {
            callbackFunction.callback(
                WebBridgeResponse.Failed<XDAccessToken>(
                    null,
                    "token is empty",
                )
            )
            return
        }
        callbackFunction.callback(WebBridgeResponse.Success(accessToken))
    }
}
