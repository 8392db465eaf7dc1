/*
 * Shares content to QQ through the Tencent QQ SDK, either to a chat session or to QZone, depending
 * on the parameter's scene type. checkValid runs first: it checks the configuration and the
 * content, then creates the Tencent instance and the result listener. doShare then builds a Bundle
 * for the first content kind present and hands it to the SDK. Results arrive through
 * onActivityResult into the listener, and sendResult reports them and clears the instance and the
 * listener, so every share needs a fresh checkValid.
 */
package com.xd.sharing.mix.impl.qq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager

import java.io.File

internal class QQShareImpl : AbsShare() {

    /**
     * Created in checkValid and set to null by sendResult; the share methods call it with safe
     * calls, so a null instance makes them do nothing.
     */
    private var tencentInstance: Tencent? = null  // QQ分享实例
    /**
     * Wraps the callback given to checkValid, so results go to that call's caller; it is null once
     * any result has been sent.
     */
    private var qqShareListener: IUiListener? = null  // 监听QQ分享结果

    /**
     * Parses the string as a Uri and passes it to FileUtils.getMatchedPath, keeping the original
     * string when that returns null; the path is returned only if a file exists there. Null or
     * empty input, a missing file or any logged exception all give null.
     */
    private fun getImageMatchedPath(activity: Activity, imagePath: String?) : String? {
        if(imagePath.isNullOrEmpty()) {
            return null
        }
        try {
            var matchedPath: String = imagePath
            // 进行Uri到真实路径的转换
            val pathMatched = FileUtils.getMatchedPath(activity, Uri.parse(imagePath))
            if(pathMatched != null) {
                matchedPath = pathMatched
            }
            // 检查文件是否存在
            val imageFile = File(matchedPath)
            if(imageFile.exists()) {
                return matchedPath
            }else {
                return null
            }
        }catch (e: Exception) {
            XDLogger.w("QQ Share getImagePath error : "+e.message)
            return null
        }
    }

    /**
     * Each failure reports through the callback and returns false, and on success the instance and
     * listener are ready for doShare. Parameters that are not QQShareParam skip the content
     * checks.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        // 检查QQConfig中必要参数是否为空
        val qqConfig = XDConfigManager.getInstance().xdConfig?.qqConfig
        val appId = qqConfig?.appId
        if(appId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "QQ app_id not found, check XDConfig.json file"))
            return false
        }

        // 检查基础参数是否为空
        if(shareParam is QQShareParam) {
            // 图片分享时检查参数
            if(shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.instance.getInternalCacheImageDataFilePath().isNullOrEmpty()) {
                // 视频分享时检查参数
                if(shareParam.videoUrl.isNullOrEmpty()) {
                    // 链接分享时检查参数
                    if(shareParam.linkUrl.isNullOrEmpty()) {
                        // 文本分享时检查参数
                        if(shareParam.contentText.isNullOrEmpty()) {
                            // Reached only when imageUrl, the cached image data file, videoUrl,
                            // linkUrl and contentText are all empty; a param with only contentText
                            // passes.
                            callback.onShareResult(ShareResult.Failed(-1, "QQ share param is empty"))
                            return false
                        }
                    }
                }
            }

            // 检查Link分享参数
            if(!shareParam.linkUrl.isNullOrEmpty() && shareParam.linkTitle.isNullOrEmpty()) {
                // A link needs a title even when other content exists, so imageUrl plus a
                // titleless linkUrl fails here.
                callback.onShareResult(ShareResult.Failed(-1, "QQ link title is empty"))
                return false
            }
        }

        // 如果SDK_INT>=29需要传递FileProvider的authority
        tencentInstance = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and higher the SDK also receives an authority built from the package name
            // plus ".fileprovider".
            Tencent.createInstance(appId, activity.applicationContext, "${activity.packageName}.fileprovider")
        }else {
            Tencent.createInstance(appId, activity.applicationContext)
        }
        Tencent.resetQQAppInfoCache()
        // Comparing with false lets a null instance pass this check.
        if(tencentInstance?.isQQInstalled(activity) == false) {
            callback.onShareResult(ShareResult.Failed(-3, "QQ is not installed"))
            return false
        }
        // onComplete, onError and onCancel each go through sendResult; onWarning only logs, and
        // the share stays pending.
        qqShareListener = object : IUiListener {
            override fun onComplete(response: Any?) {
                XDLogger.i("ShareType: QQ, share success: $response")
                sendResult(callback, ShareResult.Success(false))
            }

            override fun onWarning(warningCode: Int) {
                XDLogger.i("ShareType: QQ, share warning code: $warningCode")
            }

            override fun onError(uiError: UiError?) {
                XDLogger.e("ShareType: QQ, share failed: ${uiError?.errorCode}, msg: ${uiError?.errorMessage}")
                sendResult(callback, ShareResult.Failed(-4, "QQ share failed, code: ${uiError?.errorCode}, msg: ${uiError?.errorMessage}"))
            }

            override fun onCancel() {
                XDLogger.i("ShareType: QQ, share cancel")
                sendResult(callback, ShareResult.Cancel)
            }

        }
        return true
    }

    /**
     * The cast throws ClassCastException for any other parameter type. Every scene value except
     * SESSION, including unknown ones, goes to QZone, and that path reports only through the
     * listener.
     */
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val param = shareParam as QQShareParam
        if(param.sceneType == QQShareParam.QQScene.SESSION) {
            share2QQ(activity, param, callback)
        }else {
            share2QZone(activity, param)
        }
    }

    /**
     * When sendResult has already cleared the listener, null is passed here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
    }

    // --------------------------------------------------------------------------------
    // 私有函数
    // --------------------------------------------------------------------------------
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        // Clearing both fields means the next share has to go through checkValid again.
        tencentInstance = null
        qqShareListener = null
    }

    /**
     * Uses the first source present: imageUrl, then the cached image data file, then a link. A
     * param with only contentText fails here, because text alone is not shared to a session.
     */
    private fun share2QQ(activity: Activity, param: QQShareParam, callback: InternalCallback) {
        // 纯文本内容，暂不支持
        if(!param.imageUrl.isNullOrEmpty()) {
            // QQ分享图片
            val params = Bundle().apply {
                putInt("req_type", 5)
                // Falls back to the raw imageUrl when no existing file was resolved.
                putString("imageLocalUrl", getImageMatchedPath(activity, param.imageUrl) ?: param.imageUrl)
            }
            tencentInstance?.shareToQQ(activity, params, qqShareListener)
        }else if(!ShareManager.instance.getInternalCacheImageDataFilePath().isNullOrEmpty()) {
            // ByteArray代表的图片暂时放在文件中转存, QQ分享图片
            val params = Bundle().apply {
                putInt("req_type", 5)
                putString("imageLocalUrl", ShareManager.instance.getInternalCacheImageDataFilePath())
            }
            tencentInstance?.shareToQQ(activity, params, qqShareListener)
        }else {
            // QQ分享链接
            if(param.linkUrl.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-4, "QQ Session only supports 'link sharing' or 'image sharing'"))
                return
            }
            val params = Bundle().apply {
                putInt("req_type", 1)
                putString("targetUrl", param.linkUrl)
                putString("title", param.linkTitle)
                putString("summary", param.linkSummary)

                // A thumb Uri that resolves to no existing file is dropped, and the link is sent
                // without an image. The cached thumb file is used only when linkThumbUri is empty.
                if(!param.linkThumbUri.isNullOrEmpty()) {
                    getImageMatchedPath(activity, param.linkThumbUri)?.let {
                        putString("imageUrl", it)
                    }
                }else if(!ShareManager.instance.getInternalCacheThumbDataFilePath().isNullOrEmpty()) {
                    putString("imageUrl", ShareManager.instance.getInternalCacheThumbDataFilePath())
                }

            }
            tencentInstance?.shareToQQ(activity, params, qqShareListener)
        }
    }

    /**
     * Uses the same priority as share2QQ, with video ahead of link and plain text last.
     */
    private fun share2QZone(activity: Activity, param: QQShareParam) {
        if(!param.imageUrl.isNullOrEmpty()) {
            // QQ空间分享图片
            val params = Bundle().apply {
                putInt("req_type", 3)
                putString("summary", param.contentText)
                val imageUrlList = arrayListOf(getImageMatchedPath(activity, param.imageUrl) ?: param.imageUrl)
                putStringArrayList("imageUrl", imageUrlList)
            }
            tencentInstance?.publishToQzone(activity, params, qqShareListener)
        }else if(!ShareManager.instance.getInternalCacheImageDataFilePath().isNullOrEmpty()) {
            // ByteArray代表的图片暂时放在文件中转存
            val params = Bundle().apply {
                putInt("req_type", 3)
                putString("summary", param.contentText)
                val imageUrlList = arrayListOf(ShareManager.instance.getInternalCacheImageDataFilePath())
                putStringArrayList("imageUrl", imageUrlList)
            }
            tencentInstance?.publishToQzone(activity, params, qqShareListener)
        }else if(!param.videoUrl.isNullOrEmpty()) {
            // QQ空间分享视频
            val params = Bundle().apply {
                putInt("req_type", 4)
                putString("videoPath", param.videoUrl)
            }
            tencentInstance?.publishToQzone(activity, params, qqShareListener)
        }else if(!param.linkUrl.isNullOrEmpty()) {
            // QQ空间分享链接
            val params = Bundle().apply {
                putInt("req_type", 1)
                putString("targetUrl", param.linkUrl)
                putString("title", param.linkTitle)
                putString("summary", param.linkSummary)

                if(!param.linkThumbUri.isNullOrEmpty()) {
                    getImageMatchedPath(activity, param.linkThumbUri)?.let {
                        val imageUrlList = arrayListOf(it)
                        putStringArrayList("imageUrl", imageUrlList)
                    }
                }else if(!ShareManager.instance.getInternalCacheThumbDataFilePath().isNullOrEmpty()) {
                    val imageUrlList = arrayListOf(ShareManager.instance.getInternalCacheThumbDataFilePath())
                    putStringArrayList("imageUrl", imageUrlList)
                }

            }
            // Link sharing calls shareToQzone, while the image, video and text cases call
            // publishToQzone.
            tencentInstance?.shareToQzone(activity, params, qqShareListener)
        }else {
            // QQ空间分享文本
            val params = Bundle().apply {
                // Reached only when no image, video or link is present, so checkValid has already
                // required a non-empty contentText.
                putInt("req_type", 3)
                putString("summary", param.contentText)
            }
            tencentInstance?.publishToQzone(activity, params, qqShareListener)
        }
    }
}
