/*
 * The account-deletion page in a dialog: a web view on the URL the account core built, with a close
 * button.
 */
package com.xd.intl.account.ui

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.utils.Res

class AccountCancellationDialogFragment : BaseDialogFragment() {
    /**
     * Set only by newInstance, before initView reads it to load the page.
     */
    private var url: String = ""

    companion object {
        fun newInstance(url: String) = AccountCancellationDialogFragment().apply { this.url = url }
    }

    override fun getLayoutResId() = R.layout.xd_dialog_web

    /**
     * The close button dismisses allowing state loss, so it still works after the activity has
     * saved its state.
     */
    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tv_title).text = Res.getStringValue(activity, "xdg_account_cancellation")
        rootView.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
        rootView.findViewById<WebView>(R.id.wv_content).let {
            // JavaScript is enabled for the page. Setting a plain WebViewClient makes link
            // navigation load inside this web view instead of handing it to another app.
            it.settings.javaScriptEnabled = true
            it.webViewClient = WebViewClient()
            it.loadUrl(url)
        }
    }
}
