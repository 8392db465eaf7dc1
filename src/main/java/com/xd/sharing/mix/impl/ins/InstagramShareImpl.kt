/*
 * Shares a single video or image to Instagram by opening a chooser around an ACTION_SEND intent
 * that is limited to the Instagram package. checkValid stores the callback, then checks that
 * Instagram is installed and that some media source exists. doShare builds the intent from the
 * video URL, else the image URL, else ShareManager's cached image path, and launches it for a
 * result. onActivityResult turns the returned result code into a ShareResult. Every outcome goes
 * through sendResult, which reports once to the stored callback, so checkValid must run first on
 * the same instance.
 */
package com.xd.sharing.mix.impl.ins

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class InstagramShareImpl : AbsShare() {

    /**
     * Set by checkValid and cleared after the first report; doShare ignores its own callback
     * argument, so all reporting depends on this field.
     */
    private var mInternalCallback: InternalCallback? = null

    /**
     * Delegates entirely to createShareToFeedIntent; doShare calls only this entry point.
     */
    private fun createShareIntent(activity: Activity, instagramShareParam: InstagramShareParam): Result<Intent> {
        return createShareToFeedIntent(activity, instagramShareParam)
    }

    private fun createShareToFeedIntent(
        activity: Activity,
        instagramShareParam: InstagramShareParam
    ): Result<Intent> {
        val intent = Intent(Intent.ACTION_SEND)
        val path: String?
        val contentType: String
        if (!instagramShareParam.videoUrl.isNullOrEmpty()) {
            path = instagramShareParam.videoUrl
            contentType = "video/*"
        } else if (!instagramShareParam.imageUrl.isNullOrEmpty()) {
            path = instagramShareParam.imageUrl
            contentType = "image/*"
        } else {
            path = ShareManager.instance.internalCacheImageDataFilePath
            contentType = "image/*"
        }
        // Reached only when all three sources are null or empty; doShare reports this failure's
        // message as a -4 result.
        if (path.isNullOrEmpty()) {
            return Result.failure(IllegalArgumentException("Share Instagram Failed, Invalid media path"))
        }
        // A path that getMediaUri cannot turn into a Uri also fails, and its exception is passed
        // through unchanged.
        val shareUri = generateWrapShareUri(activity, path)
        return if (shareUri.isSuccess) {
            intent.type = contentType
            intent.putExtra(Intent.EXTRA_STREAM, shareUri.getOrNull())
            intent.setPackage("com.instagram.android")
            // The chooser intent, not the package-restricted one inside it, is what doShare
            // resolves and launches.
            Result.success(Intent.createChooser(intent, "Share to Instagram"))
        } else {
            // The non-null assertion holds because a failed Result always carries an exception.
            Result.failure(shareUri.exceptionOrNull()!!)
        }
    }

    /**
     * A null or empty path and a path that getMediaUri maps to null both produce the same
     * IllegalArgumentException naming the path.
     */
    private fun generateWrapShareUri(activity: Activity, path: String?): Result<Uri> {
        return if (path.isNullOrEmpty()) {
            Result.failure(IllegalArgumentException("Invalid media path: $path"))
        } else {
            val uri = ShareInternalUtility.getMediaUri(activity, path)
            if (uri != null) {
                Result.success(uri)
            } else {
                Result.failure(IllegalArgumentException("Invalid media path: $path"))
            }
        }
    }

    /**
     * Clearing after the first report means any later sendResult call, such as from
     * onActivityResult after an earlier failure, reaches no callback.
     */
    private fun sendResult(result: ShareResult) {
        mInternalCallback?.onShareResult(result)
        mInternalCallback = null
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Stored before any check so that failures reported here reach the caller.
        mInternalCallback = callback
        if (shareParam is InstagramShareParam) {
            if (!ShareInternalUtility.isAppInstalled(activity, shareParam.platform)) {
                sendResult(ShareResult.Failed(-3, "Instagram is not installed"))
                return false
            }
            // Checks the same three sources that createShareToFeedIntent falls back through,
            // reporting -1 when all are empty.
            if (shareParam.videoUrl.isNullOrEmpty() && shareParam.imageUrl.isNullOrEmpty() && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
                sendResult(ShareResult.Failed(-1, "Instagram share param is empty"))
                return false
            }
        }
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // Assumes the param is an InstagramShareParam; any other type fails the cast here.
        val shareIntentResult = createShareIntent(activity, shareParam as InstagramShareParam)
        // A build failure is reported as -4 with the exception message, or "Unknown error" when
        // there is none, and the success branch below is skipped.
        shareIntentResult.exceptionOrNull()?.let {
            sendResult(ShareResult.Failed(-4, it.message ?: "Unknown error"))
        }
        if (shareIntentResult.isSuccess) {
            val intent = shareIntentResult.getOrNull() as Intent
            // Launches only if some activity resolves the chooser intent; otherwise it reports -3,
            // the same code used when Instagram is not installed.
            if (activity.packageManager.resolveActivity(intent, 0) != null) {
                activity.startActivityForResult(intent, REQUEST_CODE)
            } else {
                //手机没有支持分享的软件
                sendResult(
                    ShareResult.Failed(
                        -3,
                        "Cannot resolve Instagram Share Intent"
                    )
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        XDLogger.i("Share Instagram onActivityResult requestCode: $requestCode, resultCode: $resultCode, data: $data")
        // Only the request code used by doShare is handled; other codes are logged and ignored.
        if (requestCode != REQUEST_CODE) {
            return
        }
        // RESULT_OK maps to Success, RESULT_CANCELED to Cancel, and any other code to a -4 failure
        // naming it; e.g. resultCode 2 gives "Instagram share failed: resultCode 2".
        if (resultCode == Activity.RESULT_OK) {
            sendResult(ShareResult.Success())
        } else if (resultCode == Activity.RESULT_CANCELED) {
            sendResult(ShareResult.Cancel)
        } else {
            sendResult(ShareResult.Failed(-4, "Instagram share failed: resultCode $resultCode"))
        }
    }

    companion object {
        /**
         * Passed to startActivityForResult in doShare and matched in onActivityResult.
         */
        private const val REQUEST_CODE = 1001
    }
}
