/*
 * Wires a WebView to a native bridge. configure installs a WebViewClient that injects a small
 * script defining window._xd_jsbridge.invoke, once when a page starts and again when it finishes.
 * It also registers a JavaScript object named xd_android, whose methodInvoke receives the strings
 * that invoke passes on. Each parsed message either triggers the subclass's
 * handleUnifiedCloseAction or is emitted on jsDataSubject, a PublishSubject with no replay, so
 * subscribers only see messages sent after they subscribe. Client callbacks are logged in debug
 * builds and forwarded to the optional delegate, which decides errors, URL overriding and request
 * interception when it is present.
 */
package com.xd.intl.common.utils

import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.xd.intl.common.base.ICommonJSInterface

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import org.json.JSONObject

/**
 * WebView配置实现类
 * 用于配置WebView的WebViewClient和JavascriptInterface，并提供JavaScript数据订阅
 */
abstract class WebViewConfigImpl : WebJsBridgeConfigDelegate {
    /**
     * JavaScript数据主题
     */
    private val _jsDataSubject = PublishSubject.create<JSONObject>()

    /**
     * JavaScript数据订阅流
     */
    val jsDataSubject: Observable<JSONObject> = _jsDataSubject.hide()

    /**
     * 配置WebView的WebViewClient和JavascriptInterface
     * 
     * @param webView WebView实例
     * @param delegate WebViewClient代理，用于处理WebView相关回调
     */
    override fun configure(webView: WebView, delegate: JsWebViewClientDelegate?) {
        // 配置WebView的WebViewClient，用于监听WebView的页面加载状态
        webView.webViewClient = object : WebViewClient() {
            // Repeats the onPageStarted injection through loadUrl with a javascript: URL. The
            // script assigns window._xd_jsbridge anew each time, so running it twice only replaces
            // the object and resets env to an empty object.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onPageFinished: url = $url")
                }

                // 页面加载完成后再次注入JSBridge
                view?.loadUrl("javascript:;(function (window) {\n  window._xd_jsbridge = {\n    invoke: function (urlString) {\n      try {\n             window.xd_android.methodInvoke(urlString)      } catch (error) {\n        console.error('xd-jsbridge error::', error)\n      }\n    },\n  };\n  window._xd_jsbridge.env = {};\n})(window);")

                // 调用代理方法
                delegate?.onPageFinished(view, url)
            }

            // The injected script makes window._xd_jsbridge.invoke(urlString) call
            // xd_android.methodInvoke inside try/catch, so a missing native object only logs to
            // the page console. The evaluateJavascript callback receives the script's result and
            // only logs it.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // 注入JSBridge，H5通过window._xd_jsbridge.invoke调用native的methodInvoke方法
                view?.evaluateJavascript("javascript:;(function (window) {\n  window._xd_jsbridge = {\n    invoke: function (urlString) {\n      try {\n             window.xd_android.methodInvoke(urlString)      } catch (error) {\n        console.error('xd-jsbridge error::', error)\n      }\n    },\n  };\n  window._xd_jsbridge.env = {};\n})(window);") { value ->
                    XDLogger.i("onPageStarted: inject interface value: $value")
                }
                // 调用代理方法
                delegate?.onPageStarted(view, url, favicon)
            }

            // When a delegate exists, it fully replaces the default error handling, and super runs
            // only when no delegate was passed. The HTTP error callback below follows the same
            // rule.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onReceivedError: errorCode = $errorCode, description = $description, failingUrl = $failingUrl")
                }

                // 调用代理方法
                if (delegate != null) {
                    delegate.onReceivedError(view, errorCode, description, failingUrl)
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onReceivedHttpError: request = ${request?.url}, errorResponse = ${errorResponse?.reasonPhrase}")
                }

                // 调用代理方法
                if (delegate != null) {
                    delegate.onReceivedHttpError(view, request, errorResponse)
                } else {
                    super.onReceivedHttpError(view, request, errorResponse)
                }
            }

            // Returning true stops the WebView from loading the URL itself. The answer comes from
            // the delegate when there is one, otherwise from WebViewClient's default.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldOverrideUrlLoading: url = $url")
                }

                // 调用代理方法
                return if (delegate != null) {
                    delegate.shouldOverrideUrlLoading(view, url)
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            // This overload takes a WebResourceRequest and follows the same delegate-or-default
            // rule as the String version above.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldOverrideUrlLoading: request = ${request?.url}")
                }

                // 调用代理方法
                return if (delegate != null) {
                    delegate.shouldOverrideUrlLoading(view, request)
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            // A null from the delegate means it doesn't handle the URL, so the default
            // implementation is asked instead. A non-null response is given to the WebView in
            // place of a network load.
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldInterceptRequest: url = $url")
                }

                // 调用代理方法
                return if (delegate != null) {
                    delegate.shouldInterceptRequest(view, url) ?: super.shouldInterceptRequest(view, url)
                } else {
                    super.shouldInterceptRequest(view, url)
                }
            }
        }

        // 注册JavaScript接口，用于在H5中调用Native方法
        webView.addJavascriptInterface(object : ICommonJSInterface {

            /**
             * 接收H5传来的JSON数据：
             * name为action_close时执行统一的关闭操作，否则将数据发送到jsDataSubject
             */
            @JavascriptInterface
            override fun methodInvoke(jsonStr: String?) {
                // Methods marked @JavascriptInterface are called on a WebView background thread,
                // not the main thread, so onNext and handleUnifiedCloseAction run there and any UI
                // work must switch threads.
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("methodInvoke: jsonStr = $jsonStr")
                }

                // A null string is ignored. Malformed JSON throws inside the try and is only
                // logged, so it reaches neither the stream nor the close handler. Example:
                // {"name":"action_close"} calls handleUnifiedCloseAction, while {"name":"share"}
                // is emitted whole on jsDataSubject.
                jsonStr?.also {
                    try {
                        val jsonObj = JSONObject(it)
                        val actionName = jsonObj.optString("name")
                        if (actionName == "action_close") {
                            handleUnifiedCloseAction()
                        } else {
                            _jsDataSubject.onNext(jsonObj)
                        }
                    } catch (e: Exception) {
                        XDLogger.e("handle methodInvoke error: ${e.message}")
                    }
                }
            }
        }, "xd_android")
    }

    /**
     * 处理统一的关闭操作
     * 由子类实现具体逻辑
     */
    abstract fun handleUnifiedCloseAction()
}
