/*
 * Shares images or a video to Douyin through the Douyin Open SDK. checkValid needs the configured
 * app id, some media and an installed Douyin. doShare sends the video, else the image URL, else
 * the cached image bytes, as a content Uri Douyin may read, naming DouYinEntryActivity as the
 * Activity Douyin answers. That Activity relays the answer on AbsShare.SHARE_BROADCAST_NAME: 0
 * success, -1 cancel, -2 failure with the error details.
 */
package com.xd.sharing.mix.impl.douyin

import android.app.Activity
import android.content.Intent
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.bytedance.sdk.open.douyin.api.Share
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class DouYinShareImpl : AbsShare() {

    /**
     * Set only when checkValid passes; doShare uses it, and a null value there counts as a request
     * not sent.
     */
    private var douYinOpenApi: DouYinOpenApi? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.douYinConfig?.appId
        // A missing or empty Douyin app id in the XD config fails with -1 before anything else is
        // checked.
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "DouYin app_id not found, check XDConfig.json file"))
            return false
        }
        // The media check applies only to a DouYinShareParam: a parameter with an empty video and
        // image URL still passes when ShareManager has cached image bytes.
        if (shareParam is DouYinShareParam) {
            if (shareParam.videoUrl.isNullOrEmpty() && shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
            ) {
                callback.onShareResult(ShareResult.Failed(-1, "DouYin share param is empty"))
                return false
            }
        }
        // The factory is configured only while it has no configuration, so later shares reuse the
        // first configuration and its app id.
        if (DouYinOpenApiFactory.getConfig() == null) {
            DouYinOpenApiFactory.init(DouYinOpenConfig(appId))
            if (EnvHelper.isLogDebuggable()) {
                DouYinOpenApiFactory.setDebuggable(true)
            }
        }
        val api = DouYinOpenApiFactory.create(activity)
        // A null api and a failed installed check both end as -3.
        if (api?.isAppInstalled != true) {
            callback.onShareResult(ShareResult.Failed(-3, "DouYin is not installed"))
            return false
        }
        douYinOpenApi = api
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val param = shareParam as DouYinShareParam
        // A video wins: with both a video and an image URL set, only the video is sent, and
        // isVideo also chooses mVideoPaths over mImagePaths below.
        val isVideo = !param.videoUrl.isNullOrEmpty()
        val path = when {
            isVideo -> param.videoUrl
            !param.imageUrl.isNullOrEmpty() -> param.imageUrl
            else -> ShareManager.instance.internalCacheImageDataFilePath
        }
        // The lambda grants Douyin's package read access to the Uri it is given; a null Uri fails
        // with -1 naming the path.
        val mediaUri = ShareInternalUtility.getMediaUri(activity, path) {
            activity.grantUriPermission(DouYinOpenApi.DOUYIN_PACKAGE_NAME, it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (mediaUri == null) {
            callback.onShareResult(ShareResult.Failed(-1, "DouYin share failed, media path is invalid: $path"))
            return
        }

        // The receiver is registered before the request goes out, so it is listening when
        // DouYinEntryActivity broadcasts; if sending fails it is unregistered and only the -4
        // failure reaches the callback.
        val broadcastManager = listenShareResult(SHARE_BROADCAST_NAME, "DouYin", callback)
        val request = Share.Request()
        if (isVideo) {
            request.mVideoPaths = arrayListOf(mediaUri.toString())
        } else {
            request.mImagePaths = arrayListOf(mediaUri.toString())
        }
        // Douyin is given the class name of the Activity that receives its answer.
        request.callerLocalEntry = DouYinEntryActivity::class.java.name
        if (douYinOpenApi?.share(request) != true) {
            broadcastManager.unRegisterReceiver()
            XDLogger.e("DouYin share request was not sent")
            callback.onShareResult(ShareResult.Failed(-4, "DouYin share failed, the request could not be sent"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Douyin answers through DouYinEntryActivity, not through an activity result.
    }
}
