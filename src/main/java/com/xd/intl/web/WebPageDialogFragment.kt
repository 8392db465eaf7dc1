/*
 * The page openWebPage shows: the SDK's web dialog, whose bridge web view serves the web functions
 * registered with WebRequest over the caller's activity. It ends when the user closes it
 * (FINISH_REASON_CLOSE, no data) or when the page sends {"name": "action_close", "data": {...}}
 * (FINISH_REASON_PAGE with that data); the caller hears the reason once.
 */
package com.xd.intl.web

import android.view.View
import com.google.gson.reflect.TypeToken
import com.xd.intl.common.R
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.web.bridge.IWebViewController
import org.json.JSONObject

internal class WebPageDialogFragment : WebViewDialogFragment(), IWebViewController {
    companion object {
        private const val ACTION_CLOSE = "action_close"

        fun newInstance(url: String, callback: WebActionCallback?): WebPageDialogFragment =
            WebPageDialogFragment().apply {
                arguments = args("", url)
                onCloseListener = { callback?.onAction(finishReason, finishData) }
            }
    }

    private var finishReason = WebRequest.FINISH_REASON_CLOSE
    private var finishData: Map<String, Any>? = null

    override fun initView(rootView: View) {
        rootView.findViewById<XDBridgeWebView>(R.id.web_container).apply {
            attachActivity(activity)
            setWebViewController(this@WebPageDialogFragment)
            WebRequest.webFunctions.forEach { registerHandler(it) }
        }
        super.initView(rootView)
    }

    override fun providerJsBridgeData(functionName: String, data: JSONObject) {
        if (functionName != ACTION_CLOSE) {
            XDLogger.w("web page: no function named $functionName")
            return
        }
        finishReason = WebRequest.FINISH_REASON_PAGE
        finishData = GsonUtils.getGson().fromJson(data.optString("data"), object : TypeToken<Map<String, Any>>() {}.type)
        close()
    }
}
