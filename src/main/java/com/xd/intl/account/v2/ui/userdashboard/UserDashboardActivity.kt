/*
 * The user dashboard (CN): a web page for the signed-in user and the role the game names, whose
 * id, name, server and extra go in the query. The page asks the SDK for the access token through
 * the getAccessToken bridge function.
 */
package com.xd.intl.account.v2.ui.userdashboard

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.account.v2.entity.toQueryParameterMap
import com.xd.intl.account.webkit.GetAccessTokenFunction
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.web.XDBridgeWebView

class UserDashboardActivity : Activity() {

    companion object {
        private const val EXTRA_ROLE_INFO = "extra_role_info"
        private const val DASHBOARD_URL = "https://user-dashboard-cn.example"

        @JvmStatic
        fun launchActivity(activity: Activity, info: RoleInfo?) {
            activity.startActivity(Intent(activity, UserDashboardActivity::class.java).putExtra(EXTRA_ROLE_INFO, info))
        }
    }

    private var webView: XDBridgeWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val info = intent.getParcelableExtra<RoleInfo>(EXTRA_ROLE_INFO)
        val params = info?.toQueryParameterMap() ?: emptyMap()
        webView = XDBridgeWebView(this).also {
            it.attachActivity(this)
            it.registerHandler(GetAccessTokenFunction())
            setContentView(it)
            it.loadUrl(HttpUtils.buildUri(Uri.parse(DASHBOARD_URL), params).toString())
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
