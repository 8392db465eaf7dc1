/*
 * Opens a web page over the game in the SDK's web page dialog and tells the caller how it ended:
 * FINISH_REASON_CLOSE when the user closed it, FINISH_REASON_PAGE when the page closed itself (with
 * the data it gave). The page serves the web functions in webFunctions: the built-in ones and those
 * a module adds with registerWebFunction. Preloading loads a page in the background so that it
 * opens faster.
 */
package com.xd.intl.web

import android.webkit.WebView
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.widget.TDSWebView
import com.xd.intl.web.bean.WebParams
import com.xd.intl.web.bridge.IWebFunction

object WebRequest {
    const val FINISH_REASON_CLOSE = 0
    const val FINISH_REASON_PAGE = 1
    private const val TAG = "WebRequest"
    private var preloadedPage: WebView? = null
    internal val webFunctions = mutableListOf<IWebFunction>(WebApiFunction(), CustomTabFunction())

    @JvmStatic
    fun registerWebFunction(function: IWebFunction) {
        webFunctions.add(function)
    }

    fun openWebPage(params: WebParams, callback: WebActionCallback?) {
        val activity = params.activity ?: return
        WebPageDialogFragment.newInstance(params.url.orEmpty(), callback).show(activity.fragmentManager, TAG)
    }

    fun preloadWebPage(params: WebParams) {
        val activity = params.activity ?: return
        preloadedPage?.destroy()
        preloadedPage = TDSWebView(activity.applicationContext).apply { loadUrl(params.url.orEmpty()) }
    }
}
