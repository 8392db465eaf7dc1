/*
 * Shares to LINE by opening a chooser around an ACTION_SEND intent restricted to the LINE package,
 * sending either one image or a plain-text message. checkValid rejects a param that has no image,
 * cached image, link or text, and rejects a device without LINE; it stores the callback only when
 * both checks pass. doShare then picks an image source, or joins text and link, and launches the
 * intent for a result. onActivityResult reports success for the matching request code. sendResult
 * reports to whichever callback it is given but always clears the stored one.
 */
package com.xd.sharing.mix.impl.line

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class LineShareImpl : AbsShare() {

    /**
     * Holds the callback from checkValid until onActivityResult; doShare reports its own failures
     * directly to its callback argument.
     */
    private var callback: InternalCallback? = null

    /**
     * getPackageInfo throws when the package is absent; any exception, not only that one, is
     * treated as not installed.
     */
    private fun isLINEAppInstalled(context: Context): Boolean {
        try {
            val pi = context.packageManager.getPackageInfo(LINE_PACKAGE_NAME, 0)
            if (pi != null) {
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * The stored field is cleared even when a different callback is passed in, so after any report
     * a later onActivityResult has nothing to notify.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        this.callback = null
    }

    /**
     * Text shares use the same request code as image shares, so onActivityResult treats both
     * alike.
     */
    private fun shareLINEContentText(activity: Activity, content: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, content)
        intent.type = "text/plain"
        intent.setPackage(LINE_PACKAGE_NAME)
        activity.startActivityForResult(
            Intent.createChooser(intent, ""),
            LINE_SHARE_IMAGE_QUEST_CODE
        )
    }

    private fun shareLINEImage(mActivity: Activity, imageUri: Uri) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
        intent.type = "image/*"
        intent.setPackage(LINE_PACKAGE_NAME)
        mActivity.startActivityForResult(
            Intent.createChooser(intent, ""),
            LINE_SHARE_IMAGE_QUEST_CODE
        )

    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // A param with all four sources empty fails with -1 before the install check runs; params
        // of other types skip this check.
        if (shareParam is LineShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.linkUrl.isNullOrEmpty() &&
                shareParam.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Line share param is empty"))
                return false
            }
        }
        if (!isLINEAppInstalled(activity)) {
            sendResult(callback, ShareResult.Failed(-3, "Line is not installed"))
            return false
        }
        // Stored only after both checks pass; a failed check reports to the callback directly and
        // does not keep it.
        this.callback = callback
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        try {
            shareParam as LineShareParam
            //如果有分享图片的话就直接分享图片
            if (!shareParam.imageUrl.isNullOrEmpty()) {
                val shareUri = ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl)
                // An image path that getMediaUri cannot resolve fails with -1 instead of falling
                // through to the next source.
                if (shareUri == null) {
                    sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl is invalid"))
                    return
                }
                shareLINEImage(activity, shareUri)
                return
            } else if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
                val shareUri = ShareInternalUtility.getMediaUri(activity, ShareManager.instance.internalCacheImageDataFilePath)
                if (shareUri == null) {
                    sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageData is invalid"))
                    return
                }
                shareLINEImage(activity, shareUri)
                return
            } else if (shareParam.linkUrl.isNullOrEmpty() && shareParam.contentText.isNullOrEmpty()) {
                sendResult(
                    callback,
                    ShareResult.Failed(
                        -1,
                        "Line share failed, imageUrl and imageData and linkUrl and content can not be null at the same time"
                    )
                )
                return
            }
            // Text comes first, then the link after a single space; e.g. contentText "Hello" with
            // linkUrl "L" sends "Hello L", and a link alone is sent without the space.
            val builder = StringBuilder()
            if (!shareParam.contentText.isNullOrEmpty()) {
                builder.append(shareParam.contentText)
            }
            if (!shareParam.linkUrl.isNullOrEmpty()) {
                if (builder.length > 0) {
                    builder.append(" ")
                }
                builder.append(shareParam.linkUrl)
            }
            shareLINEContentText(activity, builder.toString())
        } catch (e: Exception) {
            val errorMsg = "Line share failed, error: ${e.message}"
            XDLogger.e(errorMsg)
            sendResult(callback, ShareResult.Failed(-4, errorMsg))
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not inspected: every return for this request code reports Success.
        if (requestCode == LINE_SHARE_IMAGE_QUEST_CODE) {
            sendResult(callback, ShareResult.Success())
        }
    }

    companion object {
        private const val LINE_PACKAGE_NAME = "jp.naver.line.android"
        private const val LINE_SHARE_IMAGE_QUEST_CODE = 7001
    }
}
