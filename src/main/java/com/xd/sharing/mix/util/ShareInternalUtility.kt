/*
 * Provides helpers shared by the sharing code: turning paths and URIs into URIs that other apps
 * can open, mapping integer codes to SharePlatformType, and checking whether a target app is
 * installed. getMediaUri routes by scheme to a handler for file, content or bare paths. Each
 * handler wraps an existing local file in a FileProvider URI and passes the result to the optional
 * function callback. Failures are logged and yield null or the input URI rather than throwing.
 * isAppInstalled picks a per-platform check and treats any throwable as not installed.
 */
package com.xd.sharing.mix.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.taptapshare.TapTapShareUtil
import com.tencent.tauth.Tencent
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.SharePlatformType
import com.xingin.xhssharesdk.XhsShareSdkTools

import java.io.File

object ShareInternalUtility {
    /**
     * Below API 24 a plain file URI is returned and the callback is never invoked. From API 24 on,
     * the authority is the package name plus .fileprovider, which must match a provider the app
     * declares, or getUriForFile throws.
     */
    private fun createFileProviderUri(
        context: Context, file: File, function: ((Uri) -> Unit)? = null
    ): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val result = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )
            function?.invoke(result)
            result
        } else {
            Uri.fromFile(file)
        }
    }

    @JvmStatic
    fun getMediaUri(context: Context, uri: Uri?, function: ((Uri) -> Unit)? = null): Uri? {
        if (uri == null) return null

        return try {
            when (uri.scheme) {
                "file" -> handleFileUri(context, uri, function)
                "content" -> handleContentUri(context, uri, function)
                "http", "https" -> uri
                else -> handleAbsolutePath(context, uri.toString(), function)
            }
        } catch (e: Exception) {
            XDLogger.w("ShareInternalUtility getMediaUri(Uri) error: ${e.message}")
            null
        }
    }

    @JvmStatic
    fun getMediaUri(context: Context, path: String?, function: ((Uri) -> Unit)? = null): Uri? {
        if (path.isNullOrEmpty()) return null

        return when {
            path.startsWith("content://") ||
                    path.startsWith("file://") ||
                    path.startsWith("http://") ||
                    path.startsWith("https://") -> {
                try {
                    getMediaUri(context, Uri.parse(path), function)
                } catch (e: Exception) {
                    XDLogger.w("ShareInternalUtility parse Uri error: ${e.message}")
                    null
                }
            }

            else -> {
                handleAbsolutePath(context, path, function)
            }
        }
    }

    private fun handleFileUri(
        context: Context,
        uri: Uri,
        function: ((Uri) -> Unit)? = null
    ): Uri {
        // A file URI whose path is missing, empty or points to no existing file is returned as is,
        // and the callback is not called.
        return uri.path?.takeIf { it.isNotEmpty() }?.let { path ->
            val file = File(path)
            if (file.exists()) {
                createFileProviderUri(context, file, function)
            } else uri
        } ?: uri
    }

    private fun handleContentUri(
        context: Context,
        uri: Uri,
        function: ((Uri) -> Unit)? = null
    ): Uri {
        try {
            // A content URI that opens is already readable, so it is returned unchanged. The
            // stream serves only as a probe, is closed by use, and the callback runs while it is
            // still open.
            val inputStream = context.contentResolver.openInputStream(uri)

            if (inputStream != null) {
                inputStream.use {
                    function?.invoke(uri)
                }
                return uri
            }

            // Only when the URI cannot be opened does it try to resolve a filesystem path and wrap
            // an existing file in a FileProvider URI.
            val matchedPath = FileUtils.getMatchedPath(context, uri)
            if (!matchedPath.isNullOrEmpty()) {
                val file = File(matchedPath)
                if (file.exists()) {
                    return createFileProviderUri(context, file, function)
                }
            }
            return uri
        } catch (e: Exception) {
            XDLogger.w("handleContentUri error: ${e.message}")
            // Errors fall back to the original URI, the same result as when nothing resolves.
            return uri
        }
    }

    private fun handleAbsolutePath(
        context: Context,
        path: String,
        function: ((Uri) -> Unit)? = null
    ): Uri? {
        try {
            // The resolved path wins when present; otherwise the raw string itself is tried as a
            // file path.
            val mediaPath = FileUtils.getMatchedPath(context, Uri.parse(path))
            val file = File(mediaPath ?: path)

            return if (file.exists()) {
                createFileProviderUri(context, file, function)
            } else {
                // For a file that does not exist, a media content URI is looked up from the path;
                // if the lookup gives null, the result is null and the callback is skipped.
                FileUtils.getImageContentUriByFilePath(context, path)?.let {
                    function?.invoke(it)
                    it
                }
            }
        } catch (e: Exception) {
            XDLogger.w("handleAbsolutePath error: ${e.message}")
            return null
        }
    }

    @JvmStatic
    fun getSharePlatformByType(typeInt: Int): SharePlatformType? {
        return SharePlatformType.values().find {
            it.type == typeInt
        }
    }

    /**
     * 检查应用是否已安装
     * @param activity Activity
     * @param sharePlatformType 分享平台类型
     * @return Boolean true：已安装，false：未安装
     */
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        // Every Throwable is caught, including the exception getPackageInfo throws for an absent
        // package, so a missing app shows up as false rather than as an error.
        try {
            if (activity == null) {
                XDLogger.w("isAppInstalled error : activity is null")
                return false
            }

            return when (sharePlatformType) {
                SharePlatformType.Weibo -> {
                    WBAPIFactory.createWBAPI(activity).isWBAppInstalled
                }

                SharePlatformType.WeChat -> {
                    activity.packageManager.getPackageInfo(
                        "com.tencent.mm",
                        PackageManager.GET_SIGNATURES
                    ) != null
                }

                SharePlatformType.QQ -> {
                    // QQ needs its app id from the XD config; a missing id reports not installed
                    // before any SDK call is made.
                    val appId = (XDConfigManager.getInstance().xdConfig)?.qqConfig?.appId
                    if (appId.isNullOrEmpty()) {
                        XDLogger.w("QQ app_id not found, check XDConfig.json file")
                        return false
                    }

                    // From Android Q on, the instance is created with the same .fileprovider
                    // authority that createFileProviderUri uses.
                    val tencent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Tencent.createInstance(
                            appId,
                            activity.applicationContext,
                            activity.packageName + ".fileprovider"
                        )
                    } else {
                        Tencent.createInstance(appId, activity.applicationContext)
                    }
                    return tencent.isQQInstalled(activity)
                }

                SharePlatformType.Facebook -> {
                    activity.packageManager.getPackageInfo("com.facebook.katana", 0) != null
                }

                SharePlatformType.Twitter -> {
                    activity.packageManager.getPackageInfo("com.twitter.android", 0) != null
                }

                SharePlatformType.Line -> {
                    activity.packageManager.getPackageInfo("jp.naver.line.android", 0) != null
                }

                SharePlatformType.DouYin -> {
                    // The factory is initialised here only when it has no config yet, using the
                    // DouYin app id from the XD config, with debug mode tied to the log setting.
                    if (DouYinOpenApiFactory.getConfig() == null) {
                        // 重要：初始化配置
                        val appId = (XDConfigManager.getInstance().xdConfig)?.douYinConfig?.appId
                        if (appId.isNullOrEmpty()) {
                            XDLogger.w("DouYin app_id not found, check XDConfig.json file")
                            return false
                        }
                        DouYinOpenApiFactory.init(DouYinOpenConfig(appId))
                        if (EnvHelper.isLogDebuggable()) {
                            DouYinOpenApiFactory.setDebuggable(true)
                        }
                    }

                    val douyinOpenApi: DouYinOpenApi? = DouYinOpenApiFactory.create(activity)
                    // A null API object counts as not installed.
                    return douyinOpenApi?.isAppInstalled == true
                }

                SharePlatformType.TikTok -> {
                    return TikTokAppCheckUtil.isTikTokAppInstalled(activity)
                }

                SharePlatformType.Instagram -> {
                    activity.packageManager.getPackageInfo("com.instagram.android", 0) != null
                }

                SharePlatformType.XHS -> {
                    XhsShareSdkTools.isXhsInstalled(activity)
                }

                SharePlatformType.TapTap -> {
                    TapTapShareUtil.checkTapTapInstall(activity)
                }
            }
        } catch (t: Throwable) {
            XDLogger.e("check isAppInstalled error : ${t.message}")
            return false
        }
    }
}
