/*
 * Exposes one static entry point per sharing platform to native code and forwards each request to
 * XDGSharing. Every share_ method packs its arguments into that platform's ISharePlatformParam
 * builder and hands the result to the private share method. share posts the XDGSharing.share call
 * onto the main thread's Looper. Its callback reports success, failure or cancellation to the
 * matching native method, passing back the callbackId the caller supplied so the native side can
 * pair the outcome with its request. isAppInstalled is the only call that answers directly on the
 * calling thread, and no state is kept between calls.
 */
package com.xd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xd.sharing.mix.XDGSharing;
import com.xd.sharing.mix.base.ISharePlatformParam;
import com.xd.sharing.mix.base.SharePlatformType;
import com.xd.sharing.mix.callback.XDGShareCallback;
import com.xd.sharing.mix.impl.douyin.DouYinShareParam;
import com.xd.sharing.mix.impl.facebook.FacebookShareParam;
import com.xd.sharing.mix.impl.ins.InstagramShareParam;
import com.xd.sharing.mix.impl.line.LineShareParam;
import com.xd.sharing.mix.impl.qq.QQShareParam;
import com.xd.sharing.mix.impl.sina.WeiboShareParam;
import com.xd.sharing.mix.impl.taptap.TapTapShareParam;
import com.xd.sharing.mix.impl.tiktok.TikTokShareParam;
import com.xd.sharing.mix.impl.twitter.TwitterShareParam;
import com.xd.sharing.mix.impl.wx.WeChatShareParam;
import com.xd.sharing.mix.impl.xhs.XhsShareParam;
import com.xd.sharing.mix.util.ShareInternalUtility;

import org.jetbrains.annotations.NotNull;

public class XDGShareUE {

    /**
     * Receives the callbackId that was given to a share_ method once XDGSharing reports success;
     * no other data comes with it.
     */
    public static native void nativeOnSuccess(int cb);

    /**
     * Gets the SDK's failure code and description unchanged. desc carries the same NotNull
     * annotation as the onFailed parameter it comes from.
     */
    public static native void nativeOnFailed(int code, @NotNull String desc, int cb);

    /**
     * Cancellation has its own native method, separate from failure, so a cancel never arrives as
     * a failure code.
     */
    public static native void nativeOnCancel(int cb);

    public static boolean isAppInstalled(Activity activity, int platformType) {
        // The integer platformType is mapped to a SharePlatformType by ShareInternalUtility. An
        // integer with no mapping gives null, and the method answers false without asking
        // XDGSharing.
        SharePlatformType sharePlatformType = ShareInternalUtility.getSharePlatformByType(platformType);
        if (sharePlatformType != null) {
            return XDGSharing.isAppInstalled(activity, sharePlatformType);
        } else {
            return false;
        }
    }

    // ---- Facebook ----
    public static void share_Facebook(final Activity activity,
                                           final int callbackId,
                                           final String imagePath,
                                           final byte[] imageData,
                                           final String videoPath,
                                           final String linkUrl,
                                           final String linkSummary) {
        // Facebook takes an image as a path or as raw bytes, a video path, and a link with a
        // summary. All values reach the builder as received, with no null or empty checks here.
        ISharePlatformParam shareParam = FacebookShareParam.newBuilder()
                .setImageUrl(imagePath)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .setLinkUrl(linkUrl)
                .setLinkSummary(linkSummary)
                .build();
        // share returns as soon as the work is posted, so the outcome comes later through one of
        // the three native callbacks.
        share(activity, shareParam, callbackId);
    }

    // ---- Line ----
    public static void share_Line(final Activity activity,
                                       final int callbackId,
                                       final String contentText,
                                       final String imagePath,
                                       final byte[] imageData,
                                       final String linkUrl) {
        // Line takes text, an image path or bytes, and a link, but no video.
        ISharePlatformParam shareParam = LineShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imagePath)
                .setImageData(imageData)
                .setLinkUrl(linkUrl)
                .build();
        share(activity, shareParam, callbackId);
    }

    // ---- Twitter ----
    public static void share_Twitter(final Activity activity,
                                          final int callbackId,
                                          final String contentText,
                                          final String image,
                                          final byte[] imageData,
                                          final String linkUrl) {
        // Twitter's builder takes the same fields as Line, and the parameter named image is set as
        // the image URL.
        ISharePlatformParam shareParam = TwitterShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(image)
                .setImageData(imageData)
                .setLinkUrl(linkUrl)
                .build();
        share(activity, shareParam, callbackId);
    }

    // ---- WeChat ----
    public static void share_WeChat(final Activity activity,
                                         final int callbackId,
                                         final int sceneType,
                                         final String contentText,
                                         final String imagePath,
                                         final byte[] imageData,
                                         final String linkUrl,
                                         final String linkTitle,
                                         final String linkSummary,
                                         final String linkThumbUri,
                                         final byte[] linkThumbData) {
        // WeChat adds sceneType, passed through as an int without any range check. It also takes a
        // link card made of a title, a summary and a thumbnail given either as a URI or as bytes.
        ISharePlatformParam shareParam = WeChatShareParam.newBuilder()
                .setSceneType(sceneType)
                .setContentText(contentText)
                .setImageUrl(imagePath)
                .setImageData(imageData)
                .setLinkUrl(linkUrl)
                .setLinkTitle(linkTitle)
                .setLinkSummary(linkSummary)
                .setLinkThumbUri(linkThumbUri)
                .setLinkThumbData(linkThumbData)
                .build();
        share(activity, shareParam, callbackId);
    }

    // ---- QQ ----
    public static void share_QQ(final Activity activity,
                                     final int callbackId,
                                     final int sceneType,
                                     final String contentText,
                                     final String imagePath,
                                     final byte[] imageData,
                                     final String videoPath,
                                     final String linkUrl,
                                     final String linkTitle,
                                     final String linkSummary,
                                     final String linkThumbUri,
                                     final byte[] linkThumbData
    ) {

        // QQ takes every field WeChat does plus a video path, which makes it the widest parameter
        // set in this class.
        ISharePlatformParam shareParam = QQShareParam.newBuilder()
                .setSceneType(sceneType)
                .setContentText(contentText)
                .setImageUrl(imagePath)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .setLinkUrl(linkUrl)
                .setLinkTitle(linkTitle)
                .setLinkSummary(linkSummary)
                .setLinkThumbUri(linkThumbUri)
                .setLinkThumbData(linkThumbData)
                .build();
        share(activity, shareParam, callbackId);
    }

    // ---- Instagram ----
    public static void share_Instagram(final Activity activity,
                                            final int callbackId,
                                            final String contentText,
                                            final String imagePath,
                                            final byte[] imageData,
                                            final String videoPath) {
        // Instagram takes text, an image as a path or bytes, and a video path, with no link
        // fields.
        ISharePlatformParam shareParam = InstagramShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imagePath)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .build();
        share(activity, shareParam, callbackId);
    }

    // ---- Tik Tok ----
    public static void share_TikTok(final Activity activity,
                                         final int callbackId,
                                         final String contentText,
                                         final String imagePath,
                                         final byte[] imageData,
                                         final String videoPath) {
        // TikTok's builder receives the same four content fields as Instagram's.
        ISharePlatformParam shareParam = TikTokShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imagePath)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .build();
        share(activity, shareParam, callbackId);
    }

    // ---- Sina ----
    public static void share_Weibo(final Activity activity,
                                        final int callbackId,
                                        final String contentText,
                                        final String imagePath,
                                        final byte[] imageData,
                                        final String videoPath
            , final String superGroupName
            , final String superGroupSection
            , final String superGroupExtras
    ) {
        // Weibo adds three super group strings (name, section and extras) on top of text, image
        // and video.
        ISharePlatformParam shareParam = WeiboShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imagePath)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .setSuperGroupName(superGroupName)
                .setSuperGroupSection(superGroupSection)
                .setSuperGroupExtras(superGroupExtras)
                .build();
        share(activity, shareParam, callbackId);
    }

    // ---- XHS LittleColorBook ----
    public static void share_XHS(final Activity activity,
                                      final int callbackId,
                                      final String title,
                                      final String contentText,
                                      final String imagePath,
                                      final byte[] imageData,
                                      final String videoPath) {
        // XHS is one of two platforms here, with TapTap, whose builder also takes a title; it
        // keeps the video path that TapTap lacks.
        ISharePlatformParam shareParam = XhsShareParam.newBuilder()
                .setTitle(title)
                .setContentText(contentText)
                .setImageUrl(imagePath)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .build();
        share(activity, shareParam, callbackId);
    }

    // ---- TapTap ----
    public static void share_TapTap(final Activity activity,
                                         final int callbackId,
                                         final String title,
                                         final String contentText,
                                         final String imagePath,
                                         final byte[] imageData,
                                         final String appId,
                                         final String groupLabelId,
                                         final String hashtagIds,
                                         final String failUrl) {
        // TapTap takes no video but adds appId, groupLabelId, hashtagIds and failUrl, all as
        // strings. hashtagIds is a single string, not a list.
        ISharePlatformParam shareParam = TapTapShareParam.newBuilder()
                .setTitle(title)
                .setContentText(contentText)
                .setImageUrl(imagePath)
                .setImageData(imageData)
                .setAppId(appId)
                .setGroupLabelId(groupLabelId)
                .setHashtagIds(hashtagIds)
                .setFailUrl(failUrl)
                .build();
        share(activity, shareParam, callbackId);
    }

    // ---- DouYin ----
    public static void share_DouYin(final Activity activity,
                                         final int callbackId,
                                         final String contentText,
                                         final String imagePath,
                                         final byte[] imageData,
                                         final String videoPath) {
        // DouYin takes the same text, image path or bytes, and video path as TikTok and Instagram.
        ISharePlatformParam shareParam = DouYinShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imagePath)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .build();
        share(activity, shareParam, callbackId);
    }

    /**
     * Every share_ method ends here: the built parameters and callbackId are wrapped in a Runnable
     * for the main thread.
     */
    private static void share(final Activity activity, final ISharePlatformParam shareParam, final int callbackId) {
        // Posting to the main Looper lets native code call the share_ methods from any thread. As
        // a result, the call returns before XDGSharing.share runs, and anything that call throws
        // surfaces on the main thread instead of reaching the caller.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A fresh callback is made for each request and captures only callbackId, so
                // concurrent shares stay apart as long as callers use distinct IDs.
                XDGSharing.share(activity, shareParam, new XDGShareCallback() {
                    @Override
                    public void onSuccess() {
                        nativeOnSuccess(callbackId);
                    }

                    @Override
                    public void onFailed(int code, @NotNull String desc) {
                        // The SDK's code and description pass through unchanged, so failure codes
                        // are whatever XDGSharing produces.
                        nativeOnFailed(code, desc, callbackId);
                    }

                    @Override
                    public void onCancel() {
                        nativeOnCancel(callbackId);
                    }
                });
            }
        });
    }
}
