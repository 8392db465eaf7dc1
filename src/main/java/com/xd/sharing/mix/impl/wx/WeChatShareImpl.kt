/*
 * Shares to WeChat through the WeChat OpenSDK. checkValid needs the configured app id, some
 * content and an installed WeChat, and registers the app. doShare sends an image (the image URL,
 * else the cached image bytes), else a link card with its thumbnail, else the text, to the chat or
 * to Moments by the scene type. WeChat answers WXShareEntryActivity, which relays the outcome on
 * the "broadcast_wechat_share" channel: 0 success, -1 cancel, -2 failure with the error details.
 */
package com.xd.sharing.mix.impl.wx

import android.app.Activity
import android.content.Intent
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class WeChatShareImpl : AbsShare() {

    private var wxApi: IWXAPI? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "WeChat app_id not found, check XDConfig.json file"))
            return false
        }
        if (shareParam is WeChatShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.linkUrl.isNullOrEmpty()
                && shareParam.contentText.isNullOrEmpty()
            ) {
                callback.onShareResult(ShareResult.Failed(-1, "WeChat share param is empty"))
                return false
            }
        }
        val api = WXAPIFactory.createWXAPI(activity, appId, true)
        if (!api.isWXAppInstalled) {
            callback.onShareResult(ShareResult.Failed(-3, "WeChat is not installed"))
            return false
        }
        api.registerApp(appId)
        wxApi = api
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val param = shareParam as WeChatShareParam
        val message = WXMediaMessage()
        val imagePath = if (!param.imageUrl.isNullOrEmpty()) param.imageUrl
        else ShareManager.instance.internalCacheImageDataFilePath
        if (!imagePath.isNullOrEmpty()) {
            // WeChat reads the image through a content Uri that it is granted to read.
            val imageUri = ShareInternalUtility.getMediaUri(activity, imagePath) {
                activity.grantUriPermission(WECHAT_PACKAGE_NAME, it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            if (imageUri == null) {
                callback.onShareResult(ShareResult.Failed(-1, "WeChat share failed, image is invalid"))
                return
            }
            message.mediaObject = WXImageObject().apply { setImagePath(imageUri.toString()) }
        } else if (!param.linkUrl.isNullOrEmpty()) {
            message.mediaObject = WXWebpageObject(param.linkUrl)
            message.title = param.linkTitle
            message.description = param.linkSummary
            message.thumbData = readThumbData(activity, param)
        } else {
            message.mediaObject = WXTextObject(param.contentText)
            message.description = param.contentText
        }

        val broadcastManager = listenShareResult(WX_SHARE_BROADCAST_NAME, "WeChat", callback)

        val req = SendMessageToWX.Req()
        req.transaction = "share" + System.currentTimeMillis()
        req.message = message
        req.scene = if (param.sceneType == WeChatShareParam.WeChatScene.TIMELINE) SendMessageToWX.Req.WXSceneTimeline
        else SendMessageToWX.Req.WXSceneSession
        if (wxApi?.sendReq(req) != true) {
            broadcastManager.unRegisterReceiver()
            XDLogger.e("WeChat share sendReq failed")
            callback.onShareResult(ShareResult.Failed(-4, "WeChat share failed, sendReq returned false"))
        }
    }

    /**
     * The link thumbnail from linkThumbUri, else from the cached thumbnail bytes; null when neither
     * can be read.
     */
    private fun readThumbData(activity: Activity, param: WeChatShareParam): ByteArray? {
        val thumbPath = if (!param.linkThumbUri.isNullOrEmpty()) param.linkThumbUri
        else ShareManager.instance.internalCacheThumbDataFilePath
        val thumbUri = ShareInternalUtility.getMediaUri(activity, thumbPath) ?: return null
        return try {
            activity.contentResolver.openInputStream(thumbUri)?.use { it.readBytes() }
        } catch (e: Exception) {
            XDLogger.w("WeChat share read thumb error: ${e.message}")
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // WeChat answers through WXShareEntryActivity, not through an activity result.
    }

    companion object {
        private const val WECHAT_PACKAGE_NAME = "com.tencent.mm"
        private const val WX_SHARE_BROADCAST_NAME = "broadcast_wechat_share"
    }
}
