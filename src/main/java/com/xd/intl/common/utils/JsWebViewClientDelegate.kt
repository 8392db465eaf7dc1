/*
 * Hooks into the WebViewClient that WebViewConfigImpl installs; each does nothing by default.
 */
package com.xd.intl.common.utils

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * Subclasses override only the hooks they need; every default leaves the WebView's own behaviour
 * in place.
 */
open class JsWebViewClientDelegate {
    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

    open fun onPageFinished(view: WebView?, url: String?) {}

    open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}

    open fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {}

    /**
     * false lets the WebView load the URL itself, and true means the delegate has handled it. The
     * same holds for the request overload below.
     */
    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false

    open fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false

    /**
     * null lets the WebView fetch the resource normally; a response returned here is served in its
     * place.
     */
    open fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? = null
}
