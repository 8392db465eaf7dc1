/*
 * The Activity Douyin starts with its answer to a share. It passes the answer on through the
 * local broadcast channel AbsShare.SHARE_BROADCAST_NAME: 0 for success, -1 for cancel and -2 for
 * other errors, with the error details attached, and then finishes.
 */
package com.xd.sharing.mix.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.IApiEventHandler
import com.bytedance.sdk.open.douyin.api.Share
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare

class DouYinEntryActivity : Activity(), IApiEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val api = DouYinOpenApiFactory.create(this)
        if (api == null) {
            finish()
            return
        }
        api.handleIntent(intent, this)
    }

    override fun onResp(response: Share.Response) {
        XDLogger.i("DouYinEntryActivity onResp errorCode: ${response.errorCode}, errorMsg: ${response.errorMsg}")
        val broadcastManager = SimpleLocalBroadcastManager.getBroadCastManager(AbsShare.SHARE_BROADCAST_NAME)
        if (response.isSuccess) {
            broadcastManager.sendBroadcast(0, null)
        } else if (response.isCancel) {
            broadcastManager.sendBroadcast(-1, null)
        } else {
            broadcastManager.sendBroadcast(
                -2, mapOf("errorCode" to response.errorCode, "errorMsg" to response.errorMsg)
            )
        }
        finish()
    }

    override fun onErrorIntent(intent: Intent?) {
        finish()
    }
}
