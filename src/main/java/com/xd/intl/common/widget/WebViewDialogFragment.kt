/*
 * A full-screen page in a dialog, with a title bar and a close button. Back goes back in the page's
 * history first. Whoever opened it can hear when it closes (onCloseListener). Its web view carries
 * the SDK's JS bridge (XDBridgeWebView); the page of openWebPage serves web functions on it.
 */
package com.xd.intl.common.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible

/**
 * Reads the title and url arguments that args writes, so subclasses such as ReportDialogFragment
 * build their arguments the same way. It inflates dialog_web_view and sets the TDSWebView
 * delegate. A page's own title fills the title bar only when no title was passed, and a main-frame
 * error shows the error view; tapping that view hides it and reloads the page. close runs
 * onCloseListener at most once and then dismisses, and onDestroy destroys the web view.
 */
open class WebViewDialogFragment : BaseDialogFragment() {
    companion object {
        const val TAG = "WebViewDialogFragment"

        /**
         * The keys "title" and "url" written here must match the keys initView reads.
         */
        internal fun args(title: String, url: String) = Bundle().apply {
            putString("title", title)
            putString("url", url)
        }

        fun newInstance(title: String, url: String): WebViewDialogFragment =
            WebViewDialogFragment().apply { arguments = args(title, url) }
    }

    var onCloseListener: (() -> Unit)? = null
    private var webView: TDSWebView? = null

    override fun getLayoutResId(): Int = R.layout.dialog_web_view

    override fun initView(rootView: View) {
        val title = arguments?.getString("title").orEmpty()
        val tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        val errorView = rootView.findViewById<View>(R.id.ll_error_view)
        rootView.findViewById<View>(R.id.iv_close).setOnClickListener { close() }
        webView = rootView.findViewById<TDSWebView>(R.id.web_container).apply {
            setWebViewClientDelegate(object : TDSWebView.TDSWebViewClientDelegate {
                override fun shouldOverrideUrlLoading(url: String): Boolean = false

                override fun onReceivedTitle(pageTitle: String) {
                    // title is the argument read once in initView; when it is missing or empty,
                    // each title the page reports replaces the text in the bar.
                    if (title.isEmpty()) tvTitle.text = pageTitle
                }

                override fun showErrorView() {
                    errorView.visible()
                }

                override fun onPageLoadingCompleted() {}

                override fun doUpdateVisitedHistory(url: String, isReload: Boolean) {}
            })
            errorView.setOnClickListener {
                errorView.gone()
                reload()
            }
            loadUrl(arguments?.getString("url").orEmpty())
        }
    }

    override fun onDialogBackPressed() {
        val view = webView
        if (view != null && view.canGoBack()) view.goBack() else close()
    }

    protected fun close() {
        onCloseListener?.invoke()
        // Clearing the listener after it has run means a second close, for example the close
        // button tapped after back has already closed, notifies nobody again.
        onCloseListener = null
        // dismissAllowingStateLoss still dismisses after the host has saved its state, where
        // dismiss would throw.
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        // After this, webView is null, so a later back press goes straight to close instead of
        // touching a destroyed view.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
