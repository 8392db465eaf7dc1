/*
 * Shares to Twitter through TwitterShareActivity, which composes the tweet with the Twitter SDK
 * and relays the outcome on its "broadcast_twitter_share" channel: 0 success, 1 cancel, -1
 * failure with a reason. checkValid rejects a param with no image, cached image, link or text.
 */
package com.xd.sharing.mix.impl.twitter

import android.app.Activity
import android.content.Intent
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.share.bridge.TwitterShareActivity
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager

/**
 * No app key or install check is done; checkValid only checks that there is something to share.
 */
internal class TwitterShareImpl : AbsShare() {

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Param types other than TwitterShareParam pass without any content check.
        if (shareParam is TwitterShareParam) {
            // Any one of the four is enough; for example, text alone passes.
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.linkUrl.isNullOrEmpty()
                && shareParam.contentText.isNullOrEmpty()
            ) {
                callback.onShareResult(ShareResult.Failed(-1, "Twitter share param is empty"))
                return false
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val param = shareParam as TwitterShareParam
        // The channel name comes from TwitterShareActivity, which sends the result on it.
        val broadcastManager =
            SimpleLocalBroadcastManager.getBroadCastManager(TwitterShareActivity.TWITTER_SHARE_BROADCAST_NAME)
        // Removing any earlier receiver first drops one left by a share that never answered, so
        // only this call's callback gets the next result.
        broadcastManager.unRegisterReceiver()
        // The receiver removes itself on the first message, so each share reports at most once.
        broadcastManager.registerReceiver { msg, map ->
            broadcastManager.unRegisterReceiver()
            // Any code other than 0 or 1 becomes failure -4 with the "reason" entry. A missing map
            // or reason shows as "null".
            when (msg) {
                0 -> callback.onShareResult(ShareResult.Success())
                1 -> callback.onShareResult(ShareResult.Cancel)
                else -> callback.onShareResult(
                    ShareResult.Failed(-4, "Twitter share failed, reason: ${map?.get("reason")}")
                )
            }
        }
        try {
            val intent = Intent(activity, TwitterShareActivity::class.java)
            // Only non-empty values are put as extras, so TwitterShareActivity sees unset ones as
            // absent.
            if (!param.contentText.isNullOrEmpty()) {
                intent.putExtra(TwitterShareActivity.MESSAGE_EXTRA_STR_PARAMS, param.contentText)
            }
            if (!param.linkUrl.isNullOrEmpty()) {
                intent.putExtra(TwitterShareActivity.URI_EXTRA_STR_PARAMS, param.linkUrl)
            }
            // If imageUrl is set it wins; otherwise the cached image path is used, and with
            // neither no image extra is sent.
            val imagePath = if (!param.imageUrl.isNullOrEmpty()) param.imageUrl
            else ShareManager.instance.internalCacheImageDataFilePath
            if (!imagePath.isNullOrEmpty()) {
                intent.putExtra(TwitterShareActivity.IMAGE_URI_EXTRA_STR_PARAMS, imagePath)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            // When launching throws, the receiver is removed before reporting -4, so a stray
            // broadcast cannot call this callback later.
            broadcastManager.unRegisterReceiver()
            XDLogger.e("Twitter share error: ${e.message}")
            callback.onShareResult(ShareResult.Failed(-4, "Twitter share failed, error: ${e.message}"))
        }
    }

    /**
     * Left empty because the outcome arrives only through the broadcast receiver registered in
     * doShare.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // TwitterShareActivity reports through its broadcast channel.
    }
}
