package com.xd.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.FileUtils;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.XDLogger;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.Map;

/***
 * Template handle for platform - line
 */

public class LineShareTaskImpl implements IShareTask {

    private ShareFragment shareFragment;
    private XDGShareCallback xdgShareCallback;

    public static final int LINE_SHARE_SUCCESS = 0;
    public static final int LINE_SHARE_FAIL = 1;
    public static final String LINE_SHARE_BROADCAST = "line_share_broadcast";

    public LineShareTaskImpl(ShareFragment shareFragment, XDGShareCallback xdgShareCallback) {
        this.shareFragment = shareFragment;
        this.xdgShareCallback = xdgShareCallback;
    }

    /**
     * Prefers the path that FileUtils matches for the URI and falls back to the URI's own path. A
     * null URI returns null after a warning, but share() rejects null URIs before calling this.
     */
    private String createLINEShareImage(Activity activity, Uri uri) {
        if (uri == null) {
            XDLogger.w("your share uri is null.");
            return null;
        }

        String path = uri.getPath();
        String matchedPath = FileUtils.getMatchedPath(activity, uri);
        if (matchedPath != null) return matchedPath;
        return path;
    }

    /**
     * Left empty, so the result of the text launch is never read; outcomes come from the broadcast
     * receiver or from the callback in share().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).unRegisterReceiver();
    }

    @Override
    public void share(ShareTask task) {
        final Activity activity = shareFragment.getActivity();
        // A dead or missing activity ends the share with no callback and no receiver registered.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        SimpleLocalBroadcastManager.BroadcastReceiver broadcastReceiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int msg, Map<String, Object> map) {
                if (xdgShareCallback != null) {
                    if (msg == LINE_SHARE_SUCCESS) {
                        xdgShareCallback.shareSuccess();
                    } else {
                        // Any code other than LINE_SHARE_SUCCESS counts as a failure with an empty
                        // message.
                        xdgShareCallback.shareFailed("");
                    }
                }
                SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).unRegisterReceiver();
            }
        };

        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).registerReceiver(broadcastReceiver);

        try {
            ShareHolder content = task.holder();
            try {
                if (content.getShareType() == 3 ||
                        content.getShareType() == 1) {
                    StringBuilder sb = new StringBuilder();

                    String text = content.getMessage();
                    if (!TextUtils.isEmpty(text)) {
                        sb.append(text);
                    }

                    String uri = content.getLinkUrlString();
                    if (!TextUtils.isEmpty(uri)) {
                        if (sb.length() > 0) {
                            sb.append(' ');
                        }
                        sb.append(uri);
                    }
                    Uri uriObject = Uri.parse("line://msg/text/" + Uri.encode(sb.toString()));
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uriObject),
                            0);
                    if (xdgShareCallback != null) xdgShareCallback.shareSuccess();
                } else if (content.getShareType() == 4) {
                    Uri imageUri = content.getImageUri();
                    if (imageUri == null) {
                        throw new IllegalArgumentException("share image uri is null.");
                    }
                    String scheme = "line://msg/image";
                    String path = createLINEShareImage(activity, imageUri);
                    // The resolved path is appended to the scheme with no separator between them.
                    String uriStr = scheme + path;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)));
                    if (xdgShareCallback != null) xdgShareCallback.shareSuccess();
                } else {
                    throw new IllegalArgumentException("Unsupported share type: "
                            + content.getShareType());
                }
            } catch (Exception e) {
                // This handles exceptions from the launch, including the IllegalArgumentExceptions
                // thrown above and ActivityNotFoundException when nothing handles the URI; they
                // are reported with the LINE share failed prefix.
                e.printStackTrace();
                if (xdgShareCallback != null) xdgShareCallback.shareFailed("LINE share failed: " + e.getMessage());
            }
        } catch (Exception e) {
            // Covers failures outside the inner try, such as task.holder() throwing, and reports
            // the raw message.
            XDLogger.e(e.getMessage());
            if (xdgShareCallback != null) xdgShareCallback.shareFailed(e.getMessage());
        }
    }
}
