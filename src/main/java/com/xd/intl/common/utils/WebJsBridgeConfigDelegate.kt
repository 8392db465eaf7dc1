/*
 * Sets up a web view with the SDK's JS bridge and client hooks.
 */
package com.xd.intl.common.utils

import android.webkit.WebView

interface WebJsBridgeConfigDelegate {
    fun configure(webView: WebView, delegate: JsWebViewClientDelegate?)
}
