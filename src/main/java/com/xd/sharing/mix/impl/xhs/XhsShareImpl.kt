/*
 * Shares a note to the XHS app through its SDK. checkValid fails the request when no app id is
 * configured, when an XhsShareParam carries no image, cached image file or video, or when the app
 * is not installed; otherwise it registers the app with the SDK. Registration happens only in
 * checkValid, so doShare assumes it ran first. doShare installs a share callback, builds an
 * XhsNote from the title, text, video and an image, and hands it to the SDK. The result reaches
 * the caller through InternalCallback as Success, Cancel or Failed, and each terminal SDK callback
 * clears the share callback via release().
 */
package com.xd.sharing.mix.impl.xhs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean
import java.io.File

class XhsShareImpl : AbsShare() {

    /**
     * Resolves a media URI to a local file path. FileUtils.getMatchedPath is tried first, with the
     * raw string as fallback, and the path is returned only if a file exists there. Null, empty, a
     * missing file and any exception (logged as a warning) all yield null; callers then fall back
     * to the original URI string.
     */
    private fun getMediaMatchedPath(activity: Activity, uri: String?): String? {
        if (uri == null || uri.isEmpty()) return null
        try {
            val matchedPath = FileUtils.getMatchedPath(activity, Uri.parse(uri))
            val innerPath = matchedPath ?: uri
            val file = File(innerPath)
            if (file.exists()) {
                return innerPath
            }
        } catch (e: Exception) {
            XDLogger.w("Xhs Share getImagePath error : ${e.message}")
        }
        return null
    }

    /**
     * Clears the share callback set on the SDK, so the callback object and the InternalCallback it
     * captures are no longer referenced from there.
     */
    internal fun release() {
        XhsShareSdk.setShareCallback(null)
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // A missing config, a missing XHS section and a missing app id all end up as null and fail
        // just below with code -1.
        val appId = XDConfigManager.getInstance().xdConfig?.xhsConfig?.appId
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(
                ShareResult.Failed(
                    -1, "XHS app_id not found, check" +
                            " XDConfig.json file"
                )
            )
            return false
        }
        // Only XhsShareParam is checked for content; other param types go straight to the install
        // check. Example: imageUrl null, no cached image path and videoUrl "" fails here, while a
        // non-empty videoUrl alone passes.
        if (shareParam is XhsShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.videoUrl.isNullOrEmpty()
            ) {
                callback.onShareResult(ShareResult.Failed(-1, "XHS share param is empty"))
                return false
            }
        }
        if (!XhsShareSdkTools.isXhsInstalled(activity)) {
            callback.onShareResult(ShareResult.Failed(-3, "XHS is not installed"))
            return false
        }
        // The registration callbacks only log, and checkValid returns true whatever their outcome.
        // The file-provider authority is derived from the package name, e.g. package
        // com.example.game gives com.example.game.fileprovider.
        XhsShareSdk.registerApp(
            activity,
            appId,
            XhsShareGlobalConfig()
                .setEnableLog(EnvHelper.isLogDebuggable())
                .setClearCacheWhenShareComplete(true)
                .setFileProviderAuthority("${activity.packageName}.fileprovider"),
            object : XhsShareRegisterCallback {
                override fun onError(code: Int, msg: String?, exception: Exception?) {
                    //注册失败
                    XDLogger.e("Share XHS register failed, code: $code, msg: $msg, exception: $exception")
                }

                override fun onSuccess() {
                    //注册成功
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("Share XHS register success")
                    }
                }
            })
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // The callback is set on the SDK before shareNote is called, so the SDK's result is routed
        // to this request's InternalCallback.
        XhsShareSdk.setShareCallback(object : XhsShareCallback {
            // This callback only releases; results are reported to the caller from onError2, so
            // this path sends no result.
            @Deprecated("Deprecated in Java")
            override fun onError(sessionId: String, errorCode: Int, errorMessage: String, throwable: Throwable?) {
                release()
            }

            override fun onError2(
                sessionId: String,
                newErrorCode: Int,
                oldErrorCode: Int,
                errorMsg: String,
                throwable: Throwable?,
            ) {
                XDLogger.e("Share XHS onError2 sessionId:$sessionId, newErrorCode:$newErrorCode, oldErrorCode:$oldErrorCode, errorMsg:$errorMsg, throwable:$throwable")
                // Only the SDK's cancel code maps to Cancel; every other code becomes Failed with
                // -4, carrying the SDK's code and message in the text.
                if (newErrorCode == ERROR_CODE_SHARE_CANCEL) {
                    callback.onShareResult(ShareResult.Cancel)
                } else {
                    callback.onShareResult(ShareResult.Failed(-4, "XHS share failed, code: $newErrorCode, msg: $errorMsg"))
                }
                release()
            }

            // Logs the session id, reports Success(false) and then releases the callback.
            override fun onSuccess(sessionId: String?) {
                XDLogger.i("Share XHS sessionId:$sessionId success")
                callback.onShareResult(ShareResult.Success(false))
                release()
            }
        })
        // Casts shareParam to XhsShareParam, so any other param type throws ClassCastException
        // here.
        shareParam as XhsShareParam
        val build = XhsNote()
        build.setTitle(shareParam.title)
        build.setContent(shareParam.contentText)
        // A video is set whenever videoUrl is non-empty; the resolved local path is preferred, and
        // the raw URL is used when resolution returns null.
        if (!shareParam.videoUrl.isNullOrEmpty()) {
            val mp4Uri = getMediaMatchedPath(activity, shareParam.videoUrl!!)
            build.setVideoInfo(XhsVideoInfo(XhsVideoResourceBean.fromUrl(mp4Uri ?: shareParam.videoUrl!!)))
        }
        // Image source precedence is the param's imageUrl (resolved to a local path when
        // possible), then the cached image file kept by ShareManager; with neither, the note has
        // no image info. A note can carry both a video and an image.
        if (!shareParam.imageUrl.isNullOrEmpty()) {
            build.setImageInfo(
                XhsImageInfo(
                    arrayListOf(
                        XhsImageResourceBean.fromUrl(
                            getMediaMatchedPath(
                                activity,
                                shareParam.imageUrl!!
                            ) ?: shareParam.imageUrl!!
                        )
                    )
                )
            )
        } else if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
            build.setImageInfo(
                XhsImageInfo(
                    arrayListOf(
                        XhsImageResourceBean.fromUrl(
                            ShareManager.instance.internalCacheImageDataFilePath!!
                        )
                    )
                )
            )
        }
        XhsShareSdk.shareNote(activity, build)
    }

    /**
     * Nothing is handled here; results arrive only through the SDK callback set in doShare.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    companion object {
        /**
         * Compared with onError2's newErrorCode to report a user cancel instead of a failure.
         */
        private const val ERROR_CODE_SHARE_CANCEL = -20_400_003
    }
}
