/*
 * Hands a share request to the TapTap app and turns its result into a ShareResult for the caller.
 * checkValid runs before doShare and stops requests that lack an app id or have no content at all.
 * doShare picks at most one footer image and builds the share with TapTapShareBuilder. It then
 * maps the int returned by share() to a ShareResult. Results go only through InternalCallback;
 * onActivityResult does nothing.
 */
package com.xd.sharing.mix.impl.taptap

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.taptapshare.TapTapShareBuilder
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class TapTapShareImpl : AbsShare() {

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Only TapTapShareParam instances are checked; any other parameter type returns true at
        // once.
        if (shareParam is TapTapShareParam) {
            if (shareParam.appId.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "TapTap app id not set"))
                return false
            }

            // Rejects only when all four sources are empty: imageUrl, the cached image file path,
            // title and contentText. For example, a title of "Hi" with everything else empty still
            // passes.
            if (shareParam.imageUrl.isNullOrEmpty() && ShareManager.instance.getInternalCacheImageDataFilePath()
                    .isNullOrEmpty() && shareParam.title.isNullOrEmpty() && shareParam.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "TapTap share param is empty"))
                return false
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        shareParam as TapTapShareParam

        val list = ArrayList<Uri>(1)
        // A non-empty imageUrl takes precedence over the cached image file, so the list holds at
        // most one Uri.
        if (shareParam.imageUrl.isNullOrEmpty()) {
            val imageFilePath = ShareManager.instance.getInternalCacheImageDataFilePath()
            if (!imageFilePath.isNullOrEmpty()) {
                val uri: Uri? = ShareInternalUtility.getMediaUri(
                    activity,
                    ShareManager.instance.getInternalCacheImageDataFilePath()
                )
                // If getMediaUri gives null, the list stays empty and the share goes ahead with no
                // footer image.
                if (uri != null) {
                    list.add(uri)
                }
            }
        } else {
            val uri = ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl)
            if (uri != null) {
                list.add(uri)
            }
        }

        // Each null field is turned into "" before it goes to the builder.
        val builder = TapTapShareBuilder()
            .addTitle(shareParam.title ?: "")
            .addContents(shareParam.contentText ?: "")
            .addHashtagIds(shareParam.hashtagIds ?: "")
            .addAppId(shareParam.appId ?: "")
            .addGroupLabelId(shareParam.groupLabelId ?: "")
            .addFooterImageUrls(list)

        // failUrl is passed on only when it is non-empty; otherwise the builder keeps its own
        // default.
        if (!shareParam.failUrl.isNullOrEmpty()) {
            builder.addFailUrl(shareParam.failUrl)
        }

        val response = builder.build().share(activity)
        // 0 maps to Success(false); -1 maps to Failed(-3); -2 and every other value map to
        // Failed(-4), with different messages.
        when (response) {
            -2 -> sendResult(callback, ShareResult.Failed(-4, "TapTap version outdated"))
            -1 -> sendResult(callback, ShareResult.Failed(-3, "TapTap is not installed"))
            0 -> sendResult(callback, ShareResult.Success(false))
            else -> sendResult(callback, ShareResult.Failed(-4, "TapTap share failed"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // 目前不需要处理结果
    }

    /**
     * If callback is null, the result is dropped without any notice.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
    }
}
