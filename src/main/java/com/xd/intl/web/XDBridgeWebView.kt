/*
 * The SDK's web view with the JS bridge of its web pages. The page calls native code through the
 * JavaScript object "xd_android" (methodInvoke(json), as on the SDK's other pages), and each message
 * is handled on the main thread:
 * - {"name", "data", "callbackId"}: the registered IWebFunction of that name handles data; its
 *   answer goes back as window._xd_jsbridge.callback({"callbackId", "response"}). A name that no
 *   function has goes to the web view controller (the page that hosts the view).
 * - {"responseId", "data"}: the page's answer to a callHandler call.
 * Native code calls the page with callHandler: window._xd_jsbridge.handle({"name", "data",
 * "callbackId"}).
 */
package com.xd.intl.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import com.xd.intl.common.base.CommonJSHandler
import com.xd.intl.common.base.ICommonJSInterface
import com.xd.intl.common.base.ICommonMessageHandler
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSWebView
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import com.xd.intl.web.bridge.IWebViewController
import org.json.JSONObject
import java.lang.ref.WeakReference

class XDBridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TDSWebView(context, attrs), IBridgeWebView, ICommonMessageHandler {

    private val functions = HashMap<String, IWebFunction>()
    private val pageAnswers = HashMap<String, (String) -> Unit>()
    private val messageHandler = CommonJSHandler(this)
    private var controller: IWebViewController? = null
    private var activityRef: WeakReference<Activity>? = null
    private var nextCallbackId = 0

    init {
        addJavascript(object : ICommonJSInterface {
            @JavascriptInterface
            override fun methodInvoke(data: String?) = messageHandler.sendJSMethodInvokeData(data)
        }, "xd_android")
    }

    override fun setWebViewController(webViewController: IWebViewController?) {
        controller = webViewController
    }

    override fun providerWebViewController(): IWebViewController? = controller

    override fun attachActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    override fun providerActivity(): Activity? = activityRef?.get()

    @SuppressLint("JavascriptInterface")
    override fun addJavascript(webBridge: Any, name: String) = addJavascriptInterface(webBridge, name)

    override fun registerHandler(handler: IWebFunction) {
        functions[handler.name] = handler
    }

    override fun callHandler(handlerName: String, data: Any?, callback: ((String) -> Unit)?) {
        val callbackId = "native_${nextCallbackId++}"
        callback?.let { pageAnswers[callbackId] = it }
        evaluate("window._xd_jsbridge.handle", mapOf("name" to handlerName, "data" to data, "callbackId" to callbackId))
    }

    /** Runs script(data as JSON) in the page, on the main thread whichever thread calls. */
    override fun evaluate(script: String, data: Any?) {
        post { evaluateJavascript("$script(${GsonUtils.obj2Json(data)})", null) }
    }

    override fun onJSJsonDataCall(data: String?) {
        val message = JSONObject(data ?: return)
        val responseId = message.optString("responseId")
        if (responseId.isNotEmpty()) {
            pageAnswers.remove(responseId)?.invoke(message.optString("data"))
            return
        }
        val name = message.optString("name")
        val function = functions[name]
        if (function == null) {
            controller?.providerJsBridgeData(name, message) ?: XDLogger.w("web bridge: no function named $name")
            return
        }
        val callbackId = message.opt("callbackId")
        function.handler(this, message.optString("data"), CallbackFunction { response ->
            evaluate("window._xd_jsbridge.callback", mapOf("callbackId" to callbackId, "response" to response))
        })
    }

    override fun destroy() {
        messageHandler.release()
        super.destroy()
    }
}
