/*
 * Shares to Weibo through the Weibo SDK. checkValid needs the configured app key, some content
 * and an installed Weibo, and registers the app. doShare sends the text, a video, else an image
 * (the image URL, else the cached image bytes), and the super topic when it has a name; Weibo's
 * answer comes back as an activity result that doResultIntent turns into complete, cancel or
 * error.
 */
package com.xd.sharing.mix.impl.sina

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.SuperGroupObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

/**
 * doShare depends on checkValid running first, because it sends through the wbApi that checkValid
 * stores. With a null wbApi, doShare builds the message and then sends nothing.
 */
internal class WeiboShareImpl : AbsShare() {

    /**
     * Set by checkValid and cleared by sendResult after the first result, so a later Weibo answer
     * without a fresh checkValid finds a null api and reports nothing.
     */
    private var wbApi: IWBAPI? = null
    private var mInternalCallback: InternalCallback? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // A missing config, Weibo section or key all leave appKey null or empty, which fails with
        // -1 before any Weibo SDK call is made.
        val weiboConfig = XDConfigManager.getInstance().xdConfig?.weiBoConfig
        val appKey = weiboConfig?.appKey
        if (appKey.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "Weibo app_key not found, check XDConfig.json file"))
            return false
        }
        // Only a WeiboShareParam gets the content check; other param types go straight to the
        // install check.
        if (shareParam is WeiboShareParam) {
            // The cached image file counts as content here, matching the image fallback in
            // doShare.
            if (shareParam.contentText.isNullOrEmpty() && shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.videoUrl.isNullOrEmpty()
            ) {
                callback.onShareResult(ShareResult.Failed(-1, "Weibo share param is empty"))
                return false
            }
        }
        // A new api is created and registered on each check, and it is stored only when every
        // check passes.
        val api = WBAPIFactory.createWBAPI(activity)
        if (!api.isWBAppInstalled) {
            callback.onShareResult(ShareResult.Failed(-3, "Weibo is not installed"))
            return false
        }
        api.registerApp(activity, AuthInfo(activity, appKey, weiboConfig?.redirectUrl, weiboConfig?.scope))
        wbApi = api
        mInternalCallback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val param = shareParam as WeiboShareParam
        val message = WeiboMultiMessage()
        if (!param.contentText.isNullOrEmpty()) {
            message.textObject = TextObject().apply { text = param.contentText }
        }
        // A video takes priority over any image: when videoUrl is non-empty, imageUrl and the
        // cached image are never read.
        if (!param.videoUrl.isNullOrEmpty()) {
            // Weibo runs as a separate app, so it is granted read access to the video Uri before
            // the message is sent.
            val videoUri = ShareInternalUtility.getMediaUri(activity, param.videoUrl) {
                activity.grantUriPermission(WEIBO_PACKAGE_NAME, it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // An unresolvable video stops the share with -1 through sendResult, which also clears
            // the stored api and callback.
            if (videoUri == null) {
                sendResult(ShareResult.Failed(-1, "Weibo share failed, videoUrl is invalid"))
                return
            }
            message.videoSourceObject = VideoSourceObject().apply { videoPath = videoUri }
        } else {
            // If imageUrl is "a.png", that is used. If imageUrl is empty and a cached file exists,
            // the cached path is used. With neither, only text and topic are sent.
            val imagePath = if (!param.imageUrl.isNullOrEmpty()) param.imageUrl
            else ShareManager.instance.internalCacheImageDataFilePath
            if (!imagePath.isNullOrEmpty()) {
                message.imageObject = ImageObject().apply {
                    // When getMatchedPath returns null, the raw string is kept as the image path.
                    this.imagePath = FileUtils.getMatchedPath(activity, Uri.parse(imagePath)) ?: imagePath
                }
            }
        }
        // Section and extras are sent only along with a non-empty topic name; without a name they
        // are dropped.
        if (!param.superGroupName.isNullOrEmpty()) {
            message.superGroupObject = SuperGroupObject().apply {
                sgName = param.superGroupName
                secName = param.superGroupSection
                sgExtParam = param.superGroupExtras
            }
        }
        // Nothing is reported here; the outcome arrives later through onActivityResult.
        wbApi?.shareMessage(activity, message, true)
    }

    /**
     * requestCode and resultCode are not checked; the SDK alone reads the intent to decide which
     * callback fires.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        wbApi?.doResultIntent(intent, object : WbShareCallback {
            override fun onComplete() {
                sendResult(ShareResult.Success())
            }

            override fun onError(error: UiError?) {
                // A null error prints "null" for both the code and the message.
                XDLogger.e("Share Weibo failed, code: ${error?.errorCode}, msg: ${error?.errorMessage}")
                sendResult(ShareResult.Failed(-4, "Weibo share failed, code: ${error?.errorCode}, msg: ${error?.errorMessage}"))
            }

            override fun onCancel() {
                sendResult(ShareResult.Cancel)
            }
        })
    }

    /**
     * Clearing both fields after one result keeps a repeated SDK callback from reaching the caller
     * a second time.
     */
    private fun sendResult(result: ShareResult) {
        mInternalCallback?.onShareResult(result)
        mInternalCallback = null
        wbApi = null
    }

    companion object {
        private const val WEIBO_PACKAGE_NAME = "com.sina.weibo"
    }
}
