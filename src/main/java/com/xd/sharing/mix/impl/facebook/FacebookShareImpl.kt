/*
 * Shares images, video or a link through the Facebook SDK's share dialog and reports the outcome
 * to an InternalCallback. checkValid must run first: it checks the configured app id and client
 * token, rejects parameters with no content, initializes the SDK if needed, creates the
 * CallbackManager and stores the callback that later steps use. doShare then picks one content
 * type, builds it and shows the dialog, and the dialog's registered callback or onActivityResult
 * ends the flow. sendResult delivers each result and clears the shared callback, manager and
 * dialog, so a later share starts fresh.
 */
package com.xd.sharing.mix.impl.facebook

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class FacebookShareImpl : AbsShare() {

    /**
     * Created in checkValid; showShareDialog registers the dialog's callback on it, and
     * onActivityResult forwards activity results through it.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Built on the first showShareDialog and reused until sendResult clears it.
     */
    private var shareDialog: ShareDialog? = null

    /**
     * Kept so onActivityResult can report a cancel without being handed the callback; cleared by
     * sendResult.
     */
    private var mInternalCallback: InternalCallback? = null

    /**
     * On every false return the callback has already received a Failed result.
     */
    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // check app_id and clientToken
        val appId = XDConfigManager.getInstance().xdConfig?.facebookConfig?.appId
        val clientToken = XDConfigManager.getInstance().xdConfig?.facebookConfig?.clientToken

        // Both values must be present, because the SDK is initialized with them below.
        if (appId.isNullOrEmpty() || clientToken.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(-1, "Facebook app_id or clientToken not found, check XDConfig.json file")
            )
            return false
        }

        // check share params
        if (shareParam is FacebookShareParam) {
            // At least one source must exist: an image URL, a cached image path from ShareManager,
            // a video URL or a link URL. Parameters of any other type skip this check.
            if (shareParam.imageUrl.isNullOrEmpty()
                &&ShareManager.instance.getInternalCacheImageDataFilePath().isNullOrEmpty()
                && shareParam.videoUrl.isNullOrEmpty()
                && shareParam.linkUrl.isNullOrEmpty()
            ) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "Facebook share param is empty")
                )
                return false
            }
        }

        // Skipped when the SDK reports it is already initialized, so the configuration is applied
        // only once.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId)
            FacebookSdk.setClientToken(clientToken)
            FacebookSdk.sdkInitialize(activity.applicationContext)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            FacebookSdk.fullyInitialize()
        }

        // A new manager for each share, so results reach this attempt's dialog.
        callbackManager = CallbackManager.Factory.create()
        mInternalCallback = callback
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // Expects a FacebookShareParam; any other type throws ClassCastException here.
        val fbShareParam = shareParam as FacebookShareParam

        // Converted first because the video can be attached to either kind of photo share or
        // shared on its own.
        val video = convert2ShareVideo(activity, fbShareParam.videoUrl)
        val hasImage = !fbShareParam.imageUrl.isNullOrEmpty()

        val hasCacheImage = !ShareManager.instance.getInternalCacheImageDataFilePath().isNullOrEmpty()

        // The order is explicit image, then cached image, then video alone, then link. For
        // example, imageUrl and linkUrl both set produce a photo share and the link is ignored. An
        // image plus a video gives one ShareMediaContent holding both.
        if (hasImage) {
            val photo = convert2SharePhoto(activity, fbShareParam.imageUrl)
            val shareContent = if (video != null) {
                ShareMediaContent.Builder().addMedium(photo).addMedium(video).build()
            } else SharePhotoContent.Builder().addPhoto(photo).build()

            showShareDialog(activity, shareContent, callback)
        } else if (hasCacheImage) {
            // The cached image is used only when imageUrl is empty.
            val photo = convert2SharePhoto(activity, ShareManager.instance.getInternalCacheImageDataFilePath())
            val shareContent = if (video != null) {
                ShareMediaContent.Builder().addMedium(photo).addMedium(video).build()
            } else SharePhotoContent.Builder().addPhoto(photo).build()

            showShareDialog(activity, shareContent, callback)
        } else if (video != null) {
            val content = ShareVideoContent.Builder().setVideo(video).build()
            showShareDialog(activity, content, callback)
        } else if (!fbShareParam.linkUrl.isNullOrEmpty()) {
            // linkSummary becomes the quote shown with the link.
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(fbShareParam.linkUrl))
                .setQuote(fbShareParam.linkSummary)
                .build()
            showShareDialog(activity, content, callback)
        } else {
            // Reached when, for example, only a video URL was given and it could not be resolved
            // to a URI.
            sendResult(
                callback,
                ShareResult.Failed(
                    -1,
                    "ShareType: Facebook, share params can not be converted to Facebook share content, please check"
                )
            )
        }
    }

    /**
     * Returns null for empty input, or when the string resolves to no URI and cannot be decoded as
     * an image file.
     */
    private fun convert2SharePhoto(act: Activity, data: String?): SharePhoto? {
        if (data.isNullOrEmpty()) return null

        // The block receives the resolved URI, and read permission is granted so the receiving
        // package can open it.
        val imageUri = ShareInternalUtility.getMediaUri(act, data) {
            act.grantUriPermission("com.facebook.katana", it, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (imageUri != null) {
            return SharePhoto.Builder().setImageUrl(imageUri).build()
        }

        // fall back to decoding the data as a local image file
        return try {
            // decodeFile returns null for a missing or unreadable file, and the catch turns
            // decoding errors, including out-of-memory, into null.
            val bitmap = BitmapFactory.decodeFile(data) ?: return null
            SharePhoto.Builder().setBitmap(bitmap).build()
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Unlike photos there is no bitmap fallback: a video needs a resolvable URI, otherwise the
     * result is null.
     */
    private fun convert2ShareVideo(act: Activity, data: String?): ShareVideo? {
        return if (data.isNullOrEmpty()) {
            null
        } else {
            ShareInternalUtility.getMediaUri(act, data) {
                act.grantUriPermission("com.facebook.katana", it, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }?.let {
                ShareVideo.Builder().setLocalUrl(it).build()
            }
        }
    }

    /**
     * Every outcome passes through here. Clearing the state means another share must pass
     * checkValid again before it shows a dialog.
     */
    private fun sendResult(internalCallback: InternalCallback, result: ShareResult) {
        internalCallback.onShareResult(result)
        mInternalCallback = null
        callbackManager = null
        shareDialog = null
    }

    private fun showShareDialog(act: Activity, shareContent: ShareContent<*, *>, internalCallback: InternalCallback) {
        // The callback is registered only when the dialog is created, so it stays bound to this
        // first call's internalCallback until sendResult clears the dialog. If callbackManager is
        // null, nothing is registered and the dialog shows with no result callback.
        if (null == shareDialog) {
            shareDialog = ShareDialog(act);
            callbackManager?.let {
                shareDialog?.registerCallback(it, object : FacebookCallback<Sharer.Result> {
                    override fun onCancel() {
                        XDLogger.i( "Share Facebook cancel")
                        sendResult(internalCallback, ShareResult.Cancel)
                    }

                    override fun onError(error: FacebookException) {
                        XDLogger.e("Share Facebook failed, $error")
                        sendResult(
                            internalCallback,
                            ShareResult.Failed(-4, "Share Facebook failed, $error")
                        )
                    }

                    override fun onSuccess(result: Sharer.Result) {
                        XDLogger.i("Share Facebook success")
                        sendResult(internalCallback, ShareResult.Success(false))
                    }
                })
            }
        }
        // AUTOMATIC lets the SDK choose how to present the share.
        shareDialog?.show(shareContent, ShareDialog.Mode.AUTOMATIC)
    }

    /**
     * Must be called from the host activity's onActivityResult so the manager can deliver the
     * dialog's outcome.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        // A canceled result is reported as Cancel only if no earlier result has already cleared
        // mInternalCallback.
        if (Activity.RESULT_CANCELED == resultCode) {
            mInternalCallback?.let {
                sendResult(it, ShareResult.Cancel)
            }
        }
    }

}
