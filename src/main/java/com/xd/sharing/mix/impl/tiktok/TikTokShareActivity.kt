/*
 * An Activity that receives TikTok's share response intent and passes the outcome on through a
 * local broadcast channel. The codes are 0 for success, -1 for user cancel and -2 for other
 * errors, with error details attached. onCreate, onNewIntent and onResume all run the same
 * handler. The Activity finishes only after it has handled a response.
 */
package com.xd.sharing.mix.impl.tiktok

import tiktokshare.TikTokShareApi
import tiktokshare.TikTokShareResponse

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger

import kotlin.collections.mapOf

class TikTokShareActivity : Activity() {

    /**
     * The API object is created lazily, on its first use in onCreate, after the Activity already
     * exists.
     */
    private val shareApi: TikTokShareApi by lazy {
        TikTokShareApi(this@TikTokShareActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleShareResponse(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleShareResponse(intent)
    }

    override fun onResume() {
        super.onResume()
        handleShareResponse(intent)
    }

    /**
     * handle share response
     *
     * @param intent intent data
     */
    private fun handleShareResponse(intent: Intent?) {
        // A null response sends no broadcast and does not finish the Activity.
        val resp: TikTokShareResponse? = shareApi.getShareResponse(intent)
        if (resp != null) {
            XDLogger.i("TikTokShareActivity handleShareResponse: $resp")
            // Error codes 20013 and -2 count as a user cancel. A failed response with a null error
            // code goes to the generic branch, where errorCode is null in the map.
            if (resp.isSuccess()) {
                // success
                SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
                    .sendBroadcast(0, null)
            } else if (resp.getErrorCode() != null && resp.getErrorCode() == 20013 || resp.getErrorCode() != null && resp.getErrorCode() == -2) {
                // user cancel
                SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
                    .sendBroadcast(-1, null)
            } else {
                // The map sends errorCode, errorMsg and extras converted to a string, or null if
                // there are no extras.
                SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
                    .sendBroadcast(
                        -2, mapOf(
                            "errorCode" to resp.getErrorCode(),
                            "errorMsg" to resp.getErrorMsg(),
                            "extras" to resp.getExtras()?.toString()
                        )
                    )
            }
            // The Activity closes after any of the three broadcasts.
            finish()
        }
    }
}
