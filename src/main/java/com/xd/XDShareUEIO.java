/*
 * Forwards image and web-page share requests from native code to XDGShare, always posting the call
 * onto the main thread's Looper so callers may be on any thread. createShareCallback builds one
 * callback per request that carries the caller's callbackId back through the three native methods.
 */
package com.xd;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.xd.share.XDGShare;
import com.xd.share.callback.XDGShareCallback;

public class XDShareUEIO {
    // 将 Java 端的分享回调转换为 C++ 端的回调函数，通过 messageId 回调到 Unreal 引擎。
    public static native void onSuccess(int messageId);

    public static native void onFail(int messageId, int code, String message);

    public static native void onCancel(int messageId);

    /**
     * shareFailed supplies only a message, so every failure is reported with the fixed code -1.
     */
    private static XDGShareCallback createShareCallback(final int callbackId) {
        return new XDGShareCallback() {

            @Override
            public void shareSuccess() {
                XDShareUEIO.onSuccess(callbackId);
            }

            @Override
            public void shareFailed(String errorMessage) {
                XDShareUEIO.onFail(callbackId, -1, errorMessage);
            }

            @Override
            public void shareCancel() {
                XDShareUEIO.onCancel(callbackId);
            }
        };
    }

    /**
     * 分享图片
     */
    public static void shareImage(final Activity activity, final int shareType, final String localPath, final int callbackId) {
        // Posted to the main Looper, so the method returns before XDGShare.share runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGShare.share(activity, shareType, Uri.parse(localPath), createShareCallback(callbackId));
            }
        });
    }

    /**
     * 分享网页
     */
    public static void shareUrl(final Activity activity, final int shareType, final String webPageUrl,
                                final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The String overload of XDGShare.share shares a link; the path form of shareImage
                // goes through the Uri overload instead.
                XDGShare.share(activity, shareType, webPageUrl, createShareCallback(callbackId));
            }
        });
    }

    /**
     * 分享网页带描述
     */
    public static void shareUrlWithMessage(final Activity activity, final int shareType, final String webPageUrl, final String message,
                                           final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The message goes to XDGShare.share as an extra argument after the URL.
                XDGShare.share(activity, shareType, webPageUrl, message, createShareCallback(callbackId));
            }
        });
    }

    /**
     * 分享图片数据
     */
    public static void shareImage(final Activity activity, final int shareType, final byte[] imageData, final int callbackId) {
        // Java picks this shareImage overload when the third argument is a byte[] rather than a
        // String path.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGShare.share(activity, shareType, imageData, createShareCallback(callbackId));
            }
        });
    }
}
