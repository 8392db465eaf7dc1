/*
 * The web functions every web page has.
 * - "request": an HTTP call the page has native code make through WebApi. Data: {"method": "GET"
 *   or "POST", "url", "headers": {}, "params": {} (GET query), "body": {} (POST JSON)}. The answer
 *   is the JSON object the server returns, or a failure with the error's message.
 * - "openCustomTab": opens data {"url"} in a custom tab (WebFuncCustomTabActivity) over the page's
 *   activity.
 */
package com.xd.intl.web

import com.google.gson.JsonObject
import com.xd.intl.common.net.converter.GsonConverterFactory
import com.xd.intl.common.ui.WebFuncCustomTabActivity
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.web.api.WebApi
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

internal class WebApiFunction : IWebFunction {
    private val webApi: WebApi by lazy {
        // Every call names its full URL (@Url), so the base URL is never used.
        Retrofit.Builder().baseUrl("http://localhost/").client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(WebApi::class.java)
    }

    override fun getName(): String = "request"

    override fun handler(iBridgeWebView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        val request = JSONObject(data)
        val url = request.optString("url")
        val headers = request.optJSONObject("headers").toStringMap()
        val call = if (request.optString("method", "GET").equals("POST", ignoreCase = true)) {
            webApi.post(url, headers, request.optJSONObject("body")?.toString()?.toRequestBody("application/json".toMediaType()))
        } else {
            webApi.get(url, headers, request.optJSONObject("params").toStringMap())
        }
        call.subscribeOn(Schedulers.io()).subscribe(
            { callbackFunction.callback(WebBridgeResponse.Success(it)) },
            { callbackFunction.callback(WebBridgeResponse.Failed<JsonObject>(null, it.message.orEmpty())) }
        )
    }

    private fun JSONObject?.toStringMap(): Map<String, String> =
        this?.keys()?.asSequence()?.associateWith { getString(it) } ?: emptyMap()
}

internal class CustomTabFunction : IWebFunction {
    override fun getName(): String = "openCustomTab"

    override fun handler(iBridgeWebView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        val url = JSONObject(data).optString("url")
        val activity = iBridgeWebView.providerActivity()
        if (activity == null || url.isEmpty()) {
            callbackFunction.callback(WebBridgeResponse.Failed(url, "no activity or url"))
            return
        }
        WebFuncCustomTabActivity.launch(activity, url)
        callbackFunction.callback(WebBridgeResponse.Success(url))
    }
}
