/*
 * Authorizes APPLE or STEAM on the web: opens WebAuthActivity on the account server's authorization
 * page for the type and turns the page's broadcast into a WebUnionToken (success), a
 * CancelException (cancel) or a ThirdPartyAuthException with the page's reason (failure).
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import android.net.Uri
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.model.WebUnionToken
import com.xd.intl.account.v2.ui.BaseAuthActivity
import com.xd.intl.account.v2.ui.WebAuthActivity
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess
import io.reactivex.Single

/**
 * type drives both the URL's type parameter and the name of the broadcast channel the page answers
 * on.
 */
class WebAuthImpl(private val type: LoginEntryType) : AuthTask {

    /**
     * The name is lowercased for the URL, so STEAM is sent as type=steam. A missing clientId goes
     * out as an empty client_id rather than being left out. Uri.Builder encodes each query value.
     */
    private fun authorizeUrl(): String =
        Uri.parse(HostManager.instance.pollBaseUrl + "/api/login/v2/web/authorize").buildUpon()
            .appendQueryParameter("type", type.getName().lowercase())
            .appendQueryParameter("client_id", XDConfigManager.getInstance().xdConfig?.clientId ?: "")
            .appendQueryParameter("redirect_uri", WebAuthActivity.REDIRECT_URI)
            .build().toString()

    /**
     * Each subscription opens the page once. The receiver then ends the Single with exactly one
     * outcome.
     */
    override fun authorize(fragment: Fragment): Single<UnionToken> =
        Single.create { emitter ->
            val activity = fragment.activity ?: return@create
            // The channel is keyed by type name, the same key WebAuthActivity.getBroadcastName
            // builds. This keeps Apple and Steam answers from crossing.
            val manager = SimpleLocalBroadcastManager.getBroadCastManager(WebAuthActivity.broadcastName(type.getName()))
            // Drops any receiver an earlier attempt left on this channel before the new one is
            // registered.
            manager.unRegisterReceiver()
            // The receiver unregisters on the first broadcast, so later broadcasts on this channel
            // cannot reach this emitter.
            manager.registerReceiver { action, map ->
                manager.unRegisterReceiver()
                when (action) {
                    // WebAuthActivity sends success only when the redirect carries a non-empty
                    // code.
                    BaseAuthActivity.ACTION_WEB_AUTH_SUCCESS ->
                        emitter.safeOnSuccess(WebUnionToken(type.type, map?.get("code") as String))

                    // Every other action becomes a ThirdPartyAuthException, including
                    // ACTION_WEB_AUTH_FAILED. It uses the page's reason, or "web authorization
                    // failed" when the map has none.
                    BaseAuthActivity.ACTION_WEB_AUTH_CANCEL -> emitter.safeOnError(LoginException.CancelException())
                    else -> emitter.safeOnError(LoginException.ThirdPartyAuthException(map?.get("reason")?.toString() ?: "web authorization failed"))
                }
            }
            // The page is started without a request code. Its answer comes back only by broadcast.
            activity.startActivity(
                Intent(activity, WebAuthActivity::class.java)
                    .putExtra(BaseAuthActivity.EXTRA_BUNDLE_URL, authorizeUrl())
                    .putExtra(WebAuthActivity.EXTRA_LOGIN_TYPE_NAME, type.getName())
            )
        }

    /**
     * Stays empty because WebAuthActivity reports by broadcast, not through an activity result.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
