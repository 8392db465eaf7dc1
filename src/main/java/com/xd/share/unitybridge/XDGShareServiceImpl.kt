/*
 * Adapts bridge calls to XDGShare and turns each outcome into a JSON string sent through a
 * BridgeCallback. Each share method passes its arguments, along with a listener built by
 * createShareCallback, to the matching XDGShare.share overload. Success and cancel are both sent
 * as a success flag, and failure as an error object holding a code and a message.
 */
package com.xd.share.unitybridge

import android.app.Activity
import android.net.Uri
import android.util.Base64
import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.utils.BridgeJsonHelper
import com.xd.share.XDGShare
import com.xd.share.callback.XDGShareCallback
import java.util.Collections

class XDGShareServiceImpl : XDGShareService {

    /**
     * Returns null when the bridge caller passed no callback, so XDGShare gets no listener and no
     * result is sent back.
     */
    private fun createShareCallback(callback: BridgeCallback?): XDGShareCallback? {
        return if (null == callback) null
        else object : XDGShareCallback {
            override fun shareSuccess() {
                callback.onResult(
                    BridgeJsonHelper.object2JsonString(
                        Collections.singletonMap("success", true)
                    )
                )
            }

            /**
             * Cancel is sent as success false rather than as an error, so callers tell it from
             * failure only by the missing error key.
             */
            override fun shareCancel() {
                callback.onResult(
                    BridgeJsonHelper.object2JsonString(
                        Collections.singletonMap("success", false)
                    )
                )
            }

            override fun shareFailed(socialErrorMsg: String?) {
                // The code is always -1, and a null message becomes the text "error :null".
                val errorMap = HashMap<String, Any>(2)
                errorMap["code"] = -1
                errorMap["errorMsg"] = "error :$socialErrorMsg"
                callback.onResult(
                    BridgeJsonHelper.object2JsonString(
                        Collections.singletonMap("error", errorMap)
                    )
                )
            }
        }
    }

    /**
     * Answers synchronously, and with a null callback the safe call skips evaluating its argument,
     * so the installed check is never made.
     */
    override fun isTargetInstalled(activity: Activity, target: Int, callback: BridgeCallback?) {
        callback?.onResult(
            BridgeJsonHelper.object2JsonString(
                Collections.singletonMap(
                    "success", XDGShare.isTargetInstalled(activity, target)
                )
            )
        )
    }

    override fun shareImageDataWithTarget(
        activity: Activity,
        target: Int,
        base64Data: String?,
        callback: BridgeCallback?
    ) {
        // Null, empty or undecodable Base64 all give a null byte array, which is still passed on;
        // the share call is not skipped.
        val imgBinary = if (!base64Data.isNullOrEmpty()) {
            try {
                Base64.decode(base64Data, Base64.DEFAULT)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        XDGShare.share(activity, target, imgBinary, createShareCallback(callback))
    }

    override fun shareImageWithTarget(
        activity: Activity,
        target: Int,
        imageUrl: String?,
        callback: BridgeCallback?
    ) {
        XDGShare.share(
            activity, target, imageUrl?.let { Uri.parse(it) }, createShareCallback(callback)
        )
    }

    override fun shareUrlMessageWithTarget(
        activity: Activity,
        target: Int,
        url: String?,
        message: String?,
        callback: BridgeCallback?
    ) {
        XDGShare.share(activity, target, url, message, createShareCallback(callback))
    }

    override fun shareUrlWithTarget(
        activity: Activity, target: Int, url: String?, callback: BridgeCallback?
    ) {
        XDGShare.share(activity, target, url, createShareCallback(callback))
    }
}
