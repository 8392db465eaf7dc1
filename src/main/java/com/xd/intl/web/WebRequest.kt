/*
 * Opens a web page over the game in the SDK's web dialog and tells the caller when the user closes
 * it (FINISH_REASON_CLOSE); preloading loads a page in the background so that it opens faster.
 */
package com.xd.intl.web

import android.webkit.WebView
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.widget.TDSWebView
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.web.bean.WebParams

object WebRequest {
    const val FINISH_REASON_CLOSE = 0
    private const val TAG = "WebRequest"
    private var preloadedPage: WebView? = null

    fun openWebPage(params: WebParams, callback: WebActionCallback?) {
        val activity = params.activity ?: return
        WebViewDialogFragment.newInstance("", params.url.orEmpty()).apply {
            onCloseListener = { callback?.onAction(FINISH_REASON_CLOSE, null) }
        }.show(activity.fragmentManager, TAG)
    }

    fun preloadWebPage(params: WebParams) {
        val activity = params.activity ?: return
        preloadedPage?.destroy()
        preloadedPage = TDSWebView(activity.applicationContext).apply { loadUrl(params.url.orEmpty()) }
    }
}
