/*
 * Implements sharing on top of ShareTask. Each share call builds a new ShareTask for the given
 * Activity, loads it with a link, a link plus message, or an image URI, and then asks it to share
 * to the target platform. Raw image bytes are first saved to a cache through BitmapUtil. The
 * returned string is parsed as a URI and then follows the same image path. The install check looks
 * up one fixed package name per platform code. The lazily created singleton holds no other state.
 */
package com.xd.share;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.utils.BitmapUtil;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.ShareTask;

class XDShareCore extends AbsShareLib {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static XDShareCore instance;

    public static XDShareCore getInstance() {
        if (instance == null) {
            synchronized (XDShareCore.class) {
                if (instance == null) {
                    instance = new XDShareCore();
                }
            }
        }
        return instance;
    }

    @Override
    boolean isTargetInstalled(Activity currentActivity, int targetPlatform) {
        PackageManager pm = currentActivity.getPackageManager();
        // getPackageInfo throws when the package is not installed, and the catch turns that into
        // false. Any code other than 0, 1 or 2 also falls through to false.
        try {
            // 0: Facebook, 2: Twitter, 1: LINE
            if (targetPlatform == 0) {
                PackageInfo info = pm.getPackageInfo("com.facebook.katana", 0);
                return info != null;
            } else if (targetPlatform == 2) {
                PackageInfo info = pm.getPackageInfo("com.twitter.android", 0);
                return info != null;
            } else if (targetPlatform == 1) {
                PackageInfo info = pm.getPackageInfo("jp.naver.line.android", 0);
                return info != null;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    @Override
    void share(Activity currentActivity, int targetPlatform, String linkCustomUrl,
            XDGShareCallback shareCallback) {
        ShareTask shareTask = new ShareTask(currentActivity);
        shareTask.setLinkUrlString(linkCustomUrl).share(targetPlatform, shareCallback);
    }

    @Override
    void share(Activity currentActivity, int targetPlatform, String linkCustomUrl, String message,
            XDGShareCallback shareCallback) {
        ShareTask shareTask = new ShareTask(currentActivity);
        shareTask.setLinkUrlStringWithMessage(linkCustomUrl, message).share(targetPlatform,
                shareCallback);
    }

    @Override
    void share(Activity currentActivity, int targetPlatform, Uri imageUrl,
            XDGShareCallback shareCallback) {
        ShareTask shareTask = new ShareTask(currentActivity);
        shareTask.setImageUri(imageUrl).share(targetPlatform, shareCallback);
    }


    @Override
    void share(final Activity currentActivity, final int targetPlatform, byte[] imageData,
            final XDGShareCallback shareCallback) {
        // Saving happens before any ShareTask exists. Every share for this overload therefore
        // starts inside the cache callback.
        BitmapUtil.saveImageDataInCache(currentActivity, imageData, new Callback<String>() {
            @Override
            public void onCallback(String accessCode, XDGError error) {
                // A null or empty cache result means saving failed. The failure is reported with
                // the error's message and no share is started. With a null shareCallback the
                // failure is dropped silently.
                if (TextUtils.isEmpty(accessCode)) {
                    if (shareCallback != null) {
                        shareCallback.shareFailed("imageData parse fail: " + error.getMessage());
                    }
                    return;
                }

                ShareTask shareTask = new ShareTask(currentActivity);
                // On success the string from the cache is parsed into a Uri, and the share
                // proceeds exactly as in the Uri overload.
                shareTask.setImageUri(Uri.parse(accessCode)).share(targetPlatform, shareCallback);
            }
        });
    }
}
