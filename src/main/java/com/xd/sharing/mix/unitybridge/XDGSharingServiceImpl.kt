/*
 * Bridges a flat, string-based share request from a cross-language caller into the sharing SDK and
 * reports every outcome back as a JSON string. share hands all raw fields to
 * generateShareParamByType, which decodes the Base64 image fields and picks a platform-specific
 * builder by matching the integer type against SharePlatformType. The resulting parameter object
 * goes to XDGSharing.share together with the adapter from generateShareCallback. Both that adapter
 * and the unsupported-type path serialize through convert2BridgeResult, so the caller always
 * receives an object with a code and a message. The class keeps no state between calls.
 */
package com.xd.sharing.mix.unitybridge

import android.app.Activity
import android.util.Base64

import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.utils.BridgeJsonHelper
import com.xd.sharing.mix.XDGSharing
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.SharePlatformType
import com.xd.sharing.mix.callback.XDGShareCallback
import com.xd.sharing.mix.impl.douyin.DouYinShareParam
import com.xd.sharing.mix.impl.facebook.FacebookShareParam
import com.xd.sharing.mix.impl.ins.InstagramShareParam
import com.xd.sharing.mix.impl.line.LineShareParam
import com.xd.sharing.mix.impl.qq.QQShareParam
import com.xd.sharing.mix.impl.sina.WeiboShareParam
import com.xd.sharing.mix.impl.taptap.TapTapShareParam
import com.xd.sharing.mix.impl.tiktok.TikTokShareParam
import com.xd.sharing.mix.impl.twitter.TwitterShareParam
import com.xd.sharing.mix.impl.wx.WeChatShareParam
import com.xd.sharing.mix.impl.xhs.XhsShareParam
import com.xd.sharing.mix.util.ShareInternalUtility

class XDGSharingServiceImpl : XDGSharingService {

    /**
     * A null message becomes an empty string, so the message key is always present; for example,
     * code 0 with no message serializes to code 0 and message "".
     */
    private fun convert2BridgeResult(code: Int, message: String? = ""): String {
        val data = mapOf("code" to code, "message" to (message ?: ""))
        return BridgeJsonHelper.object2JsonString(data)
    }

    /**
     * Success reports code 0, cancel reports 60010, and failure forwards the SDK's own code and
     * message unchanged. With no bridge callback it returns null, so XDGSharing.share is called
     * without one and nothing is reported back.
     */
    private fun generateShareCallback(callBack: BridgeCallback?): XDGShareCallback? {
        return if (callBack != null) {
            object : XDGShareCallback {
                override fun onSuccess() {
                    callBack.onResult(convert2BridgeResult(0))
                }

                override fun onCancel() {
                    callBack.onResult(convert2BridgeResult(60010))
                }

                override fun onFailed(errorCode: Int, message: String) {
                    callBack.onResult(convert2BridgeResult(errorCode, message))
                }
            }
        } else {
            null
        }
    }

    /**
     * An integer that matches no SharePlatformType gives false instead of throwing, and the
     * platform check is never reached.
     */
    override fun isAppInstalled(activity: Activity, type: Int): Boolean {
        val sharePlatformType = ShareInternalUtility.getSharePlatformByType(type)
        if (sharePlatformType != null) {
            return XDGSharing.isAppInstalled(activity, sharePlatformType)
        }
        return false
    }

    /**
     * Every platform receives the same full argument list; fields the chosen platform's builder
     * does not read are simply dropped in generateShareParamByType.
     */
    override fun share(
        activity: Activity,
        type: Int,
        sceneType: Int,
        contentText: String?,
        videoUrl: String?,
        imageUrl: String?,
        imageData: String?,
        title: String?,
        linkUrl: String?,
        linkTitle: String?,
        linkSummary: String?,
        linkThumbUri: String?,
        linkThumbData: String?,

        superGroupName: String?,
        superGroupSection: String?,
        superGroupExtras: String?,

        appId: String?,
        groupLabelId: String?,
        hashtagIds: String?,
        failUrl: String?,
        callback: BridgeCallback?
    ) {
        // This is null only when type matches no SharePlatformType; a failed Base64 decode does
        // not make it null.
        val shareParams = generateShareParamByType(
            type,
            sceneType,
            contentText,
            videoUrl,
            imageUrl,
            imageData,
            title,
            linkUrl,
            linkTitle,
            linkSummary,
            linkThumbUri,
            linkThumbData,

            superGroupName,
            superGroupSection,
            superGroupExtras,

            // tap tap 字段
            appId,
            groupLabelId,
            hashtagIds,
            failUrl
        )

        // With an unknown type and no callback the request ends silently; with a callback the
        // caller gets code -4 and the rejected type in the message.
        if (shareParams != null) {
            XDGSharing.share(activity, shareParams, generateShareCallback(callback))
        } else if (callback != null) {
            callback.onResult(convert2BridgeResult(-4, "unsupported share type: $type"))
        }
    }

    /**
     * 根据 type 生成对应平台的分享参数对象
     */
    private fun generateShareParamByType(
        type: Int,
        sceneType: Int,
        text: String?,
        videoUrl: String?,
        imageUrl: String?,

        // 图片 data
        imageData: String?,

        title: String?,
        linkUrl: String?,
        linkTitle: String?,
        linkSummary: String?,
        linkThumbUri: String?,
        linkThumbData: String?,

        // 微博超话
        superGroupName: String?,
        superGroupSection: String?,
        superGroupExtras: String?,

        appId: String?,
        groupLabelId: String?,
        hashtagIds: String?,
        failUrl: String?
    ): ISharePlatformParam? {
        // Base64 text that fails to decode becomes null instead of aborting the share, so the
        // builder just receives no image bytes.
        val realImageData = if (imageData != null) {
            try {
                Base64.decode(imageData, Base64.DEFAULT)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }

        // The same decoding is applied to the link thumbnail, which only the QQ and WeChat
        // builders read.
        val realThumbImageData = if (linkThumbData != null) {
            try {
                Base64.decode(linkThumbData, Base64.DEFAULT)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }

        // This is the same lookup as ShareInternalUtility.getSharePlatformByType, and a null
        // result makes the whole method return null.
        val sharePlatformType = SharePlatformType.values().find { it.type == type }
        if (sharePlatformType != null) {
            // The when is used as an expression over the enum and has no else, so adding a
            // constant to SharePlatformType stops compilation until a branch is added here.
            return when (sharePlatformType) {
                SharePlatformType.XHS -> {
                    return XhsShareParam.newBuilder()
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setVideoUrl(videoUrl)
                        .setTitle(title)
                        .build()
                }

                // TikTok, DouYin and Instagram take the same field set: text, image URL, decoded
                // image bytes and video URL, with no link fields.
                SharePlatformType.TikTok -> {
                    return TikTokShareParam.newBuilder()
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setVideoUrl(videoUrl)
                        .build()
                }

                // Only QQ and WeChat receive sceneType and the decoded thumbnail; QQ also takes
                // videoUrl, while WeChat does not.
                SharePlatformType.QQ -> {
                    return QQShareParam.newBuilder()
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setSceneType(sceneType)
                        .setVideoUrl(videoUrl)
                        .setLinkUrl(linkUrl)
                        .setLinkTitle(linkTitle)
                        .setLinkSummary(linkSummary)
                        .setLinkThumbUri(linkThumbUri)
                        .setLinkThumbData(realThumbImageData)
                        .build()
                }

                SharePlatformType.WeChat -> {
                    return WeChatShareParam.newBuilder()
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setSceneType(sceneType)
                        .setLinkUrl(linkUrl)
                        .setLinkTitle(linkTitle)
                        .setLinkSummary(linkSummary)
                        .setLinkThumbUri(linkThumbUri)
                        .setLinkThumbData(realThumbImageData)
                        .build()
                }

                SharePlatformType.DouYin -> {
                    return DouYinShareParam.newBuilder()
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setVideoUrl(videoUrl)
                        .build()
                }

                SharePlatformType.Line -> {
                    return LineShareParam.newBuilder()
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setLinkUrl(linkUrl)
                        .build()
                }

                SharePlatformType.Twitter -> {
                    return TwitterShareParam.newBuilder()
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setLinkUrl(linkUrl)
                        .build()
                }

                // The superGroup fields reach only this builder and are ignored for every other
                // type.
                SharePlatformType.Weibo -> {
                    return WeiboShareParam.newBuilder()
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setVideoUrl(videoUrl)
                        .setSuperGroupName(superGroupName)
                        .setSuperGroupSection(superGroupSection)
                        .setSuperGroupExtras(superGroupExtras)
                        .build()
                }

                // Facebook takes linkSummary but neither linkTitle nor any thumbnail.
                SharePlatformType.Facebook -> {
                    return FacebookShareParam.newBuilder()
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setVideoUrl(videoUrl)
                        .setLinkUrl(linkUrl)
                        .setLinkSummary(linkSummary)
                        .build()
                }

                SharePlatformType.Instagram -> {
                    return InstagramShareParam.newBuilder()
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setVideoUrl(videoUrl)
                        .build()
                }

                // appId, groupLabelId, hashtagIds and failUrl are read only here, and this builder
                // takes a title but no videoUrl.
                SharePlatformType.TapTap -> {
                    return TapTapShareParam.newBuilder()
                        .setTitle(title)
                        .setContentText(text)
                        .setImageUrl(imageUrl)
                        .setImageData(realImageData)
                        .setAppId(appId)
                        .setGroupLabelId(groupLabelId)
                        .setHashtagIds(hashtagIds)
                        .setFailUrl(failUrl)
                        .build()
                }
            }
        } else {
            return null
        }
    }
}
