/*
 * Opens a URL in a Custom Tab from a bare Activity, and finishes once the user comes back from the
 * tab. onCreate opens the tab. If that fails, it falls back to an ACTION_VIEW intent and finishes.
 * The shouldCloseCustomTab flag lets the first onResume, which directly follows onCreate, pass.
 * The next onResume, which happens on return from the tab, finishes the Activity.
 * CCTActivityHelper supplies the session, and its connection callback warms up the URL.
 */
package com.xd.intl.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.xd.intl.common.cct.CCTActivityHelper
import com.xd.intl.common.cct.CustomTabUtils
import com.xd.intl.common.cct.XDCustomTab
import com.xd.intl.common.utils.XDLogger

class WebFuncCustomTabActivity : Activity(), CCTActivityHelper.IConnectionCallback {

    companion object {
        internal const val EXTRA_LAUNCH_URL = "extra_launch_url"
        fun launch(activity: Activity, url: String) {
            val intent = Intent(activity, WebFuncCustomTabActivity::class.java)
            intent.putExtra(EXTRA_LAUNCH_URL, url)
            activity.startActivity(intent)
        }
    }

    private var mCCTActivityHelper: CCTActivityHelper? = null
    private val launchUrl: String by lazy { intent.getStringExtra(EXTRA_LAUNCH_URL) ?: "" }
    /**
     * Starts as true, so an empty URL or a failed open never reaches the skip in onResume.
     */
    private var shouldCloseCustomTab: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCCTActivityHelper = CCTActivityHelper().apply { setConnectionCallback(this@WebFuncCustomTabActivity) }
        mCCTActivityHelper?.bindCustomTabsService(this)

        if (launchUrl.isEmpty()) {
            XDLogger.w("WebFuncCustomTabActivity launchUrl is empty, finish activity")
            finish()
            return
        }

        val openCustomTabSuccess =
            XDCustomTab(launchUrl, mCCTActivityHelper?.session).openCustomTab(this@WebFuncCustomTabActivity, CustomTabUtils.getChromePackage())
        // Cleared after opening, so the onResume that directly follows onCreate does not finish
        // the Activity while the tab is opening.
        shouldCloseCustomTab = false
        if (!openCustomTabSuccess) {
            XDLogger.w("WebFuncCustomTabActivity could not open custom tab, finish activity")
            // A missing browser makes startActivity throw. That error is only logged, and the
            // Activity finishes either way.
            runCatching {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl)))
            }.onFailure { e ->
                XDLogger.e("WebFuncCustomTabActivity openBrowser failed: ${e.message}")
            }
            finish()
        }
    }

    override fun onCustomTabsConnected() {
        // Once the service connects, the URL is passed to mayLaunchUrl to warm it up. A failure
        // there is only logged.
        launchUrl.takeIf { it.isNotEmpty() }?.let { url ->
            runCatching {
                mCCTActivityHelper?.mayLaunchUrl(Uri.parse(url), null, null)
            }.onFailure { error ->
                XDLogger.w("WebFuncCustomTabActivity mayLaunchUrl failed: ${error.message}")
            }
        }
    }

    override fun onCustomTabsDisconnected() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mCCTActivityHelper?.setConnectionCallback(null)
    }

    /**
     * Trace: onCreate sets the flag false. The first onResume sets it true. Returning from the tab
     * calls onResume again and finishes.
     */
    override fun onResume() {
        super.onResume()
        if (shouldCloseCustomTab) {
            finish()
        } else {
            shouldCloseCustomTab = true
        }
    }

    /**
     * The Custom Tabs service is unbound each time the Activity stops, that is, when the tab
     * covers it or when it finishes.
     */
    override fun onStop() {
        super.onStop()
        mCCTActivityHelper?.unbindCustomTabsService(this)
    }
}
