/*
 * Shares images or a video to TikTok through the TikTok share API. checkValid needs the
 * configured client key, some media and an installed TikTok. doShare sends the video, else the
 * image URL, else the cached image bytes, as a content Uri TikTok may read, naming
 * TikTokShareActivity as the Activity TikTok answers. That Activity relays the answer on
 * AbsShare.SHARE_BROADCAST_NAME: 0 success, -1 cancel, -2 failure with the error details.
 */
package com.xd.sharing.mix.impl.tiktok

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility
import tiktokshare.TikTokShareApi

internal class TikTokShareImpl : AbsShare() {

    private var clientKey: String? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        clientKey = XDConfigManager.getInstance().xdConfig?.tikTokConfig?.clientKey
        if (clientKey.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "TikTok client_key not found, check XDConfig.json file"))
            return false
        }
        if (shareParam is TikTokShareParam) {
            if (shareParam.videoUrl.isNullOrEmpty() && shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
            ) {
                callback.onShareResult(ShareResult.Failed(-1, "TikTok share param is empty"))
                return false
            }
        }
        if (!TikTokAppCheckUtil.isTikTokAppInstalled(activity)) {
            callback.onShareResult(ShareResult.Failed(-3, "TikTok is not installed"))
            return false
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val param = shareParam as TikTokShareParam
        val isVideo = !param.videoUrl.isNullOrEmpty()
        val path = when {
            isVideo -> param.videoUrl
            !param.imageUrl.isNullOrEmpty() -> param.imageUrl
            else -> ShareManager.instance.internalCacheImageDataFilePath
        }
        val mediaUri = ShareInternalUtility.getMediaUri(activity, path) {
            for (packageName in TikTokAppCheckUtil.TIKTOK_PACKAGE_NAMES) {
                activity.grantUriPermission(packageName, it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        if (mediaUri == null) {
            callback.onShareResult(ShareResult.Failed(-1, "TikTok share failed, media path is invalid: $path"))
            return
        }

        val broadcastManager = listenShareResult(SHARE_BROADCAST_NAME, "TikTok", callback)
        val sent = TikTokShareApi(activity).share(
            clientKey!!, isVideo, arrayListOf<Uri>(mediaUri), TikTokShareActivity::class.java.name
        )
        if (!sent) {
            broadcastManager.unRegisterReceiver()
            XDLogger.e("TikTok share request was not sent")
            callback.onShareResult(ShareResult.Failed(-4, "TikTok share failed, the request could not be sent"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // TikTok answers through TikTokShareActivity, not through an activity result.
    }
}
