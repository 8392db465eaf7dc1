/*
 * Runs one web payment: opens the pay page in a Custom Tab (a browser when there is none) and
 * waits for the user to come back, either through the page's redirect to
 * CustomTabUtils.getCCTRedirectUrl(), which the manifest routes here, or by closing the tab. It
 * then hands itself to the waiting payment once, which checks the order and finishes it.
 */
package com.xd.intl.payment.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.xd.intl.common.cct.CCTActivityHelper
import com.xd.intl.common.cct.CustomTabUtils
import com.xd.intl.common.cct.WebPayCustomTab
import com.xd.intl.common.utils.XDLogger

class WebPayActivity : Activity() {

    companion object {
        private const val EXTRA_LAUNCH_URL = "extra_launch_url"

        /** The payment waiting for the user to come back from the pay page. */
        private var onReturn: ((WebPayActivity) -> Unit)? = null

        internal fun start(activity: Activity, url: String, onReturn: (WebPayActivity) -> Unit) {
            this.onReturn = onReturn
            activity.startActivity(Intent(activity, WebPayActivity::class.java).putExtra(EXTRA_LAUNCH_URL, url))
        }
    }

    private val cctActivityHelper = CCTActivityHelper()

    /** Skips the onResume that follows opening the tab; a later one means the user came back. */
    private var skipResume = false
    private var returned = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isRedirect(intent)) {
            onUserReturned()
            return
        }
        val launchUrl = intent.getStringExtra(EXTRA_LAUNCH_URL)
        if (launchUrl.isNullOrEmpty()) {
            onUserReturned()
            return
        }
        cctActivityHelper.bindCustomTabsService(this)
        skipResume = true
        if (!WebPayCustomTab(launchUrl, cctActivityHelper.session).openCustomTab(this, CustomTabUtils.getChromePackage())) {
            runCatching {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl)))
            }.onFailure { e ->
                XDLogger.e("web pay open browser failed: ${e.message}")
                onUserReturned()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (isRedirect(intent)) {
            onUserReturned()
        }
    }

    override fun onResume() {
        super.onResume()
        if (skipResume) {
            skipResume = false
        } else {
            onUserReturned()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cctActivityHelper.unbindCustomTabsService(this)
    }

    private fun isRedirect(intent: Intent?): Boolean {
        return intent?.data?.toString()?.startsWith(CustomTabUtils.getCCTRedirectUrl()) == true
    }

    private fun onUserReturned() {
        if (returned) {
            return
        }
        returned = true
        val listener = onReturn
        onReturn = null
        listener?.invoke(this) ?: finish()
    }
}
