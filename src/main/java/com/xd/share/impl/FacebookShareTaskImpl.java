/*
 * Wraps a Facebook ShareDialog behind IShareTask. The constructor creates a CallbackManager at
 * once, but builds the dialog in a posted Handler message that links the dialog's cancel, error
 * and success events to the XDGShareCallback. share() turns the ShareHolder's numeric type into
 * link or photo content and passes it to show(), which drops it if the dialog is not built yet.
 * The host must send activity results into onActivityResult so the CallbackManager can deliver the
 * dialog's outcome. release() nulls both objects, so later results and shares are ignored.
 */
package com.xd.share.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.xd.intl.common.utils.FileUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDLogger;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.ArrayList;
import java.util.List;

public class FacebookShareTaskImpl implements IShareTask{

    /**
     * Created in the constructor rather than in the posted task, so onActivityResult can forward
     * results at any time before release() sets it to null.
     */
    private CallbackManager mCallbackManager = null;
    private ShareDialog mShareDialog;
    private XDGShareCallback shareCallback;

    public FacebookShareTaskImpl(final ShareFragment shareFragment, XDGShareCallback shareCallback){
        mCallbackManager = CallbackManager.Factory.create();
        this.shareCallback = shareCallback;
        // A Handler built with no arguments uses the calling thread's Looper, so the dialog is
        // created on that thread only after the current message finishes; a share() made before
        // then finds mShareDialog null and shows nothing.
        Handler taskExecutor = new Handler();
        taskExecutor.post(new Runnable() {
            @Override
            public void run() {
                mShareDialog = new ShareDialog(shareFragment);
                // Registering with mCallbackManager is what lets onActivityResult reach these
                // three callbacks; each one does nothing when no XDGShareCallback was given.
                mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onCancel() {
                        if (shareCallback != null) shareCallback.shareCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        XDLogger.e("facebook share error: " + error.getMessage());
                        if (shareCallback != null) shareCallback.shareFailed(error.getMessage());
                    }

                    @Override
                    public void onSuccess(Sharer.Result sharer) {
                        if (shareCallback != null) shareCallback.shareSuccess();
                    }
                });
            }
        });
    }

    /**
     * The dialog is null before the posted constructor task runs and after release(); in both
     * cases the content is dropped without any callback.
     */
    private void show(ShareContent content) {
        if (mShareDialog != null) {
            mShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    @Override
    public void release() {
        mCallbackManager = null;
        mShareDialog = null;
    }

    @Override
    public void share(ShareTask shareTask) {

        // Type codes handled: 1 and 3 build link content, with 3 also passing the message; 4
        // builds one photo from a URI; 2 builds photos from bitmaps; any other code reports
        // failure.
        ShareHolder xdgShareContent = shareTask.holder();
        switch (xdgShareContent.getShareType()) {
            case 1:
                // link only
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(xdgShareContent.getLinkUrlString()))
                        .build();
                        show(linkContent);
                break;
            case 3:
                // message together with link
                ShareLinkContent textContent = new ShareLinkContent.Builder()
                        .setQuote(xdgShareContent.getMessage())
                        .setContentUrl(Uri.parse(xdgShareContent.getLinkUrlString()))
                        .build();
                show(textContent);
                break;
            case 4:
                Uri imageUri = xdgShareContent.getImageUri();
                if (imageUri == null) {
                    String msg = "facebook share error, imageUri is null.";
                    if (shareCallback != null) shareCallback.shareFailed(msg);
                    return;
                }
                String filePath;
                ShareContent shareContent = null;
                // URIs that FileUtils classes as content or file scheme go to the photo as they
                // are. Any other URI is treated as a plain path: it is first mapped to a content
                // URI and, if that fails, the file is decoded into a bitmap.
                if (FileUtils.isContentScheme(imageUri) || FileUtils.isFileScheme(imageUri)) {
                    SharePhoto sharePhoto = new SharePhoto.Builder()
                            .setImageUrl(imageUri)
                            .build();
                    shareContent = new SharePhotoContent.Builder()
                            .addPhoto(sharePhoto)
                            .build();
                } else {
                    try {
                        filePath = imageUri.getPath();
                        // A null result from this lookup sends control to the bitmap fallback
                        // below.
                        Uri contentUri = FileUtils.getImageContentUriByFilePath(LifeUtil.getApp(), filePath);
                        if (contentUri != null) {
                            SharePhoto sharePhoto = new SharePhoto.Builder()
                                    .setImageUrl(contentUri)
                                    .build();
                            shareContent = new SharePhotoContent.Builder()
                                    .addPhoto(sharePhoto)
                                    .build();
                        } else {
                            // decodeFile returns null when the file is missing or cannot be
                            // decoded, and then the share fails.
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            if (bitmap != null) {
                                SharePhoto sharePhoto = new SharePhoto.Builder()
                                        .setBitmap(bitmap)
                                        .build();
                                shareContent = new SharePhotoContent.Builder()
                                        .addPhoto(sharePhoto)
                                        .build();
                            } else if (shareCallback != null) {
                                shareCallback.shareFailed("facebook share error, image can't be read: " + filePath);
                            }
                        }
                    } catch (Throwable throwable) {
                        // Catching Throwable also covers errors such as OutOfMemoryError from
                        // decoding; each one is logged and reported through shareFailed with its
                        // message.
                        String msg = "facebook share error: " + throwable.getMessage();
                        XDLogger.e(msg);
                        if (shareCallback != null) shareCallback.shareFailed(msg);
                    }
                }

                if (shareContent != null)
                    show(shareContent);
                break;
            case 2:
                // list of bitmaps
                List<SharePhoto> list = new ArrayList<>();
                // Null bitmaps are skipped, so a holder with three entries, one of them null,
                // yields a two-photo list.
                for (Bitmap item : xdgShareContent.getBitmap()){
                     if (item == null)continue;
                     list.add(new SharePhoto.Builder().setBitmap(item).build());
                }
                ShareContent imageContent = new SharePhotoContent.Builder()
                        .addPhotos(list).build();
                show(imageContent);
                break;
            default:
                if (shareCallback != null) shareCallback.shareFailed("unsupported share type:" + xdgShareContent.getShareType());
        }
    }

    /**
     * The host calls this for each activity result; after release() the null check makes it do
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
