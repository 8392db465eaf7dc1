/*
 * Shows a captcha page in a WebView inside a dialog and reports the outcome to an
 * ICaptchaResultListener. initView wires up the views, subscribes to JSON messages that the page
 * posts through jsDelegate, loads the captcha URL and hides the close button behind a timer. Every
 * incoming message goes through handleJSCallbackData. That method toggles the close button, clears
 * the loading and error state, or delivers the success data and dismisses the dialog. The
 * close-button timer and the page messages share the same handler, so the timer's fallback message
 * acts like one sent by the page.
 */
package com.xd.intl.common.ui

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.JsWebViewClientDelegate
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.WebViewConfigImpl
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

internal class CaptchaDialogFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "CaptchaDialogFragment"

        private const val URL_PATH = "captcha"

        // JS callbackAction
        private const val ACTION_CAPTCHA_SUCCESS = "action_captchaSuccess"

        private const val ACTION_HANDLE_CLOSE_BTN = "action_handleCloseButton"
        private const val CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK = "action_handleCloseButtonFallback"
        private const val ACTION_LOADED = "action_loaded"

        /**
         * The scene goes into the arguments Bundle, so loadCaptcha can read it back later. The
         * listener is only kept in a field.
         */
        fun newInstance(
            captchaScene: String,
            onCaptchaResultListener: ICaptchaResultListener
        ): CaptchaDialogFragment {
            return CaptchaDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("captchaScene", captchaScene)
                }
                this.onCaptchaResultListener = onCaptchaResultListener
            }
        }
    }

    /**
     * An anonymous WebViewConfigImpl subclass, created on first use in initView. Its jsDataSubject
     * carries the page's JSON messages.
     */
    private val jsDelegate: WebViewConfigImpl by lazy {
        object : WebViewConfigImpl() {
            // The page's close action arrives on the JS thread; it closes the dialog like Back.
            override fun handleUnifiedCloseAction() {
                webView?.post { onDialogBackPressed() }
            }
        }
    }
    private var webView: TDSWebView? = null
    private var ivClose: ImageView? = null
    private var llErrorView: LinearLayout? = null
    private var tvErrorTips: TextView? = null

    /**
     * Computed on every access. The region check picks one of two hosts, and the result always
     * passes through HostManager.getReplacedHost.
     */
    private val captchaHost: String
        get() {
            val url = if (XDConfigManager.getInstance().isRegionTypeCN())
                "https://login-xdsdk.xd.cn"
            else
                "https://login-xdsdk.xd.com"
            return HostManager.getReplacedHost(url)
        }
    /**
     * Holds only the page-message subscription. The close-button timer is kept apart in
     * handleCloseBtnDisposable, so resetting the timer never drops the page subscription.
     */
    private val disposable = CompositeDisposable()
    private var handleCloseBtnDisposable: Disposable? = null

    // Emits a fallback action that shows the close button
    private val handleCloseBtnFallbackObservable: Observable<JSONObject> by lazy {
        Observable.just(
            JSONObject().apply {
                put("name", CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK)
                put("data", JSONObject().put("isShow", true))
            }
        )
    }
    private var captchaScene: String? = null
    private var onCaptchaResultListener: ICaptchaResultListener? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_captcha
    }

    override fun initView(view: View) {
        webView = view.findViewById(R.id.web_container)

        ivClose = view.findViewById<ImageView?>(R.id.iv_close).also {
            it?.setOnClickListener {
                onDialogBackPressed()
            }
        }

        // A tap shows the loading toast and reloads the page. The error view stays visible until
        // the page sends action_loaded.
        llErrorView = view.findViewById<LinearLayout?>(R.id.ll_error_view).also {
            it?.setOnClickListener {
                TDSToastManager.instance().showLoading(activity)
                loadCaptcha()
            }
        }
        tvErrorTips = view.findViewById<TextView?>(R.id.tv_error_tips)?.apply {
            text = Res.getStringValue(activity, "tds_network_error_retry")
        }

        webView?.let { webView ->
            webView.setBackgroundColor(0)
            jsDelegate.configure(webView, object : JsWebViewClientDelegate() {
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // Replacing the page with about:blank keeps the browser's own error page out
                    // of view behind the retry view.
                    view?.loadUrl("about:blank")
                    llErrorView?.visible()
                    TDSToastManager.instance().dismiss()
                }
            })
        }

        // The page subscription is set up before the first load starts. The close button then
        // starts hidden with a 3-second fallback.
        addObserver()
        loadCaptcha()
        handleCloseButton(isShow = false, duration = 3000)
    }

    private fun addObserver() {
        disposable.add(
            jsDelegate.jsDataSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { handleJSCallbackData(it) }
        )
    }

    /**
     * Any pending timer is cancelled first, so only the latest call counts. Example: a hide
     * request with duration 5000 arriving 2 s after start replaces the 3000 ms timer. The button
     * then appears 5 s later, unless a show request comes first.
     */
    private fun handleCloseButton(isShow: Boolean, duration: Long) {
        handleCloseBtnDisposable?.dispose()
        if (isShow) {
            ivClose?.visible()
        } else {
            ivClose?.gone()
            handleCloseBtnDisposable = handleCloseBtnFallbackObservable
                .delay(duration, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    handleJSCallbackData(it)
                }
        }
    }

    private fun handleJSCallbackData(json: JSONObject?) {
        // optString yields an empty string when "name" is absent. That matches no branch, so the
        // message is ignored. A null json returns at once.
        val name: String = json?.optString("name") ?: return
        when (name) {
            ACTION_HANDLE_CLOSE_BTN, CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK -> {
                json.optJSONObject("data")?.let {
                    // A missing isShow means show, and a missing duration means 3000 ms.
                    handleCloseButton(it.optBoolean("isShow", true), it.optLong("duration", 3000))
                } ?: XDLogger.e("handle close button parse jsonStr error: data is null.")
            }

            ACTION_CAPTCHA_SUCCESS -> {
                // The data string is passed through unchanged as a successful result before the
                // dialog closes.
                val data = json.optString("data") ?: ""
                onCaptchaResultListener?.onCaptchaResult(
                    Result.success(data)
                )
                dismissAllowingStateLoss()
            }

            ACTION_LOADED -> {
                TDSToastManager.instance().dismiss()
                llErrorView?.gone()
            }

        }
    }

    private fun loadCaptcha() {
        // The scene is read from the arguments only once and then reused on retries.
        if (captchaScene == null) {
            captchaScene = arguments?.getString("captchaScene")
        }
        val original = captchaHost
        // 构建目标 URL
        val uriBuilder = Uri.parse(original)
            .buildUpon()
            .path(URL_PATH)
        // A missing scene is sent as an empty value. "language" comes from the device locale,
        // while "sdkLang" comes from Res.lang.
        val targetUrl = uriBuilder
            .appendQueryParameter("scene", captchaScene ?: "")
            .appendQueryParameter("clientId", XDConfigManager.getInstance().xdClientId)
            .appendQueryParameter("platform", "Android")
            .appendQueryParameter("eventSessionId", LoginLogger.getInstance().eventSessionId)
            .appendQueryParameter(
                "deviceId",
                CurrentSessionDataManager.getInstance().guestUniqueID
            )
            .appendQueryParameter("os", "Android")
            .appendQueryParameter(
                "appVersion",
                DeviceUtils.getPackageVersion(activity)
            )
            .appendQueryParameter("language", Locale.getDefault().language)
            .appendQueryParameter("sdkLang", Res.lang)
            .appendQueryParameter("sdkVer", "6.28.3")
            .build()

        TDSToastManager.instance().showLoading(activity)

        val urlStr = targetUrl.toString()

        // The full URL is logged only when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadCaptchaView: targetUrl: $urlStr")
        }

        webView?.loadUrl(urlStr)
    }

    /**
     * Leaving with Back or the close button reports a failure wrapping CancellationException.
     */
    override fun onDialogBackPressed() {
        onCaptchaResultListener?.onCaptchaResult(
            Result.failure(CancellationException("User cancel the captcha dialog."))
        )
        super.onDialogBackPressed()
    }

    /**
     * Destroys the WebView and disposes the close-button timer and the page subscription. This
     * stops later callbacks from touching views of a destroyed dialog.
     */
    override fun onDestroy() {
        webView?.apply {
            destroy()
        }
        webView = null
        super.onDestroy()
        handleCloseBtnDisposable?.dispose()
        disposable.clear()
    }

    interface ICaptchaResultListener {
        fun onCaptchaResult(result: Result<String>)
    }
}
