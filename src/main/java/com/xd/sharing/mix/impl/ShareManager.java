/*
 * Runs one share at a time for XDGSharing. share saves the parameter's image bytes (and a link's
 * thumbnail bytes) to cache files whose paths the platform shares read, picks the AbsShare for the
 * parameter's platform and starts ShareProxyActivity, in which the share runs: activity results go
 * to that Activity, so they reach the share even though the game's Activity forwards none. The
 * share's ShareResult becomes onSuccess, onFailed or onCancel of the caller's callback and closes
 * the proxy; a proxy closed before any result counts as a cancel.
 */
package com.xd.sharing.mix.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xd.intl.common.utils.XDLogger;
import com.xd.sharing.mix.base.AbsShare;
import com.xd.sharing.mix.base.AbsShareParam;
import com.xd.sharing.mix.base.ISharePlatformParam;
import com.xd.sharing.mix.base.SharePlatformType;
import com.xd.sharing.mix.base.ShareResult;
import com.xd.sharing.mix.bridge.ShareProxyActivity;
import com.xd.sharing.mix.callback.InternalCallback;
import com.xd.sharing.mix.callback.XDGShareCallback;
import com.xd.sharing.mix.impl.douyin.DouYinShareImpl;
import com.xd.sharing.mix.impl.facebook.FacebookShareImpl;
import com.xd.sharing.mix.impl.ins.InstagramShareImpl;
import com.xd.sharing.mix.impl.line.LineShareImpl;
import com.xd.sharing.mix.impl.qq.QQShareImpl;
import com.xd.sharing.mix.impl.qq.QQShareParam;
import com.xd.sharing.mix.impl.sina.WeiboShareImpl;
import com.xd.sharing.mix.impl.taptap.TapTapShareImpl;
import com.xd.sharing.mix.impl.tiktok.TikTokShareImpl;
import com.xd.sharing.mix.impl.twitter.TwitterShareImpl;
import com.xd.sharing.mix.impl.wx.WeChatShareImpl;
import com.xd.sharing.mix.impl.wx.WeChatShareParam;
import com.xd.sharing.mix.impl.xhs.XhsShareImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareManager {
    /**
     * The one shared instance holds the state of a single share; a new share overwrites it, and
     * the check in onShareResult then ignores the earlier share's callback.
     */
    public static final ShareManager instance = new ShareManager();

    /**
     * Absolute paths of the cache files written for the current share, or null when it had no such
     * bytes; platform shares read them through the getters.
     */
    private String internalCacheImageDataFilePath;
    private String internalCacheThumbDataFilePath;

    private AbsShare currentShare;
    private ISharePlatformParam currentParam;
    private InternalCallback currentCallback;
    /**
     * The ShareProxyActivity running the current share: set in onProxyCreated, cleared once the
     * share has a result or the proxy is destroyed.
     */
    private Activity proxyActivity;

    public static ShareManager getInstance() {
        return instance;
    }

    @Nullable
    public String getInternalCacheImageDataFilePath() {
        return internalCacheImageDataFilePath;
    }

    @Nullable
    public String getInternalCacheThumbDataFilePath() {
        return internalCacheThumbDataFilePath;
    }

    public void share(@Nullable Activity activity, @NotNull ISharePlatformParam param,
            @Nullable final XDGShareCallback callback) {
        // A null Activity fails with -1 before any state or file is touched.
        if (activity == null) {
            if (callback != null) callback.onFailed(-1, "share failed, activity is null");
            return;
        }
        // Files of the previous share go here, since failures, cancels and some successes leave
        // theirs behind.
        deleteCacheFiles();
        byte[] thumbData = null;
        // Only WeChat and QQ parameters carry link thumbnail bytes; for every other platform
        // thumbData stays null and no thumbnail file is written.
        if (param instanceof WeChatShareParam) {
            thumbData = ((WeChatShareParam) param).getLinkThumbData();
        } else if (param instanceof QQShareParam) {
            thumbData = ((QQShareParam) param).getLinkThumbData();
        }
        try {
            // The image is written before the thumbnail, so if only the thumbnail fails the image
            // file stays on disk until the next share deletes it.
            internalCacheImageDataFilePath = saveCacheFile(activity, "share_image",
                    param instanceof AbsShareParam ? ((AbsShareParam<?, ?>) param).getImageData() : null);
            internalCacheThumbDataFilePath = saveCacheFile(activity, "share_thumb", thumbData);
        } catch (IOException e) {
            XDLogger.e("share save image data error: " + e.getMessage());
            if (callback != null) callback.onFailed(-1, "share failed, image data can not be saved: " + e.getMessage());
            return;
        }
        // The share, parameter and callback are stored before the proxy is started, because
        // onProxyCreated reads them when the proxy comes up.
        currentShare = createShare(param.getPlatform());
        currentParam = param;
        currentCallback = new InternalCallback() {
            @Override
            public void onShareResult(@NotNull ShareResult shareResult) {
                // A result from a replaced share, or a second result from this one, finds
                // currentCallback changed or null and is dropped; clearing state before finishing
                // the proxy keeps onProxyDestroyed from adding a cancel.
                if (currentCallback != this) return;
                currentShare = null;
                currentParam = null;
                currentCallback = null;
                if (proxyActivity != null) {
                    proxyActivity.finish();
                    proxyActivity = null;
                }
                if (shareResult instanceof ShareResult.Success) {
                    if (((ShareResult.Success) shareResult).getDeleteCacheFile()) deleteCacheFiles();
                    if (callback != null) callback.onSuccess();
                } else if (shareResult instanceof ShareResult.Failed) {
                    ShareResult.Failed failed = (ShareResult.Failed) shareResult;
                    if (callback != null) callback.onFailed(failed.getCode(), failed.getMessage());
                } else if (callback != null) {
                    callback.onCancel();
                }
            }
        };
        activity.startActivity(new Intent(activity, ShareProxyActivity.class));
    }

    /**
     * Called by ShareProxyActivity once it is created: the pending share runs with it as its
     * Activity.
     */
    public void onProxyCreated(@NotNull Activity activity) {
        // A proxy that comes up with no pending share, for example after the result already
        // arrived, closes itself at once.
        if (currentShare == null) {
            activity.finish();
            return;
        }
        proxyActivity = activity;
        try {
            currentShare.share(activity, currentParam, currentCallback);
        } catch (Exception e) {
            XDLogger.e("share error: " + e.getMessage());
            if (currentCallback != null) currentCallback.onShareResult(new ShareResult.Failed(-4, "share failed: " + e.getMessage()));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (currentShare != null) currentShare.onActivityResult(requestCode, resultCode, data);
    }

    public void onProxyDestroyed(@NotNull Activity activity) {
        // Only the proxy of the current share, while a result is still pending, turns its
        // destruction into a Cancel; a proxy the result already finished had proxyActivity cleared
        // first.
        if (proxyActivity == activity && currentCallback != null) {
            proxyActivity = null;
            currentCallback.onShareResult(ShareResult.Cancel.INSTANCE);
        }
    }

    private static AbsShare createShare(SharePlatformType platform) {
        switch (platform) {
            case WeChat:
                return new WeChatShareImpl();
            case QQ:
                return new QQShareImpl();
            case Weibo:
                return new WeiboShareImpl();
            case DouYin:
                return new DouYinShareImpl();
            case XHS:
                return new XhsShareImpl();
            case TapTap:
                return new TapTapShareImpl();
            case TikTok:
                return new TikTokShareImpl();
            case Facebook:
                return new FacebookShareImpl();
            case Instagram:
                return new InstagramShareImpl();
            case Line:
                return new LineShareImpl();
            // Twitter is the only enum value without its own case, so it is the one that lands
            // here.
            default:
                return new TwitterShareImpl();
        }
    }

    private static String saveCacheFile(Context context, String name, byte[] data) throws IOException {
        // Null or empty bytes write no file and give a null path; otherwise the file is
        // cache/xd_share/name_<current millis>.png, whatever the bytes hold.
        if (data == null || data.length == 0) return null;
        File dir = new File(context.getCacheDir(), "xd_share");
        // A directory that cannot be created becomes an IOException, which share reports as
        // failure -1.
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("can not create " + dir);
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getAbsolutePath();
    }

    private void deleteCacheFiles() {
        // The result of delete is ignored; both paths become null either way, so the getters
        // return null until the next share writes new files.
        if (internalCacheImageDataFilePath != null) new File(internalCacheImageDataFilePath).delete();
        if (internalCacheThumbDataFilePath != null) new File(internalCacheThumbDataFilePath).delete();
        internalCacheImageDataFilePath = null;
        internalCacheThumbDataFilePath = null;
    }
}
