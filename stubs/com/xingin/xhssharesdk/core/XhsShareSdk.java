/*
 * Stand-in for the Xiaohongshu share SDK (the SDK is not on Maven Central). registerApp keeps the
 * app id and settings; shareNote hands the note to the Xiaohongshu app, its local media as content
 * Uris of the configured FileProvider authority, and waits for the app's answer: a broadcast to
 * the caller's package with the session id and an error code (0 for success), which goes to the
 * share callback.
 */
package com.xingin.xhssharesdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public final class XhsShareSdk {
    public static final String RESULT_ACTION_SUFFIX = ".XHS_SHARE_RESULT";
    public static final String EXTRA_APP_ID = "xhs_share_app_id";
    public static final String EXTRA_SESSION_ID = "xhs_share_session_id";
    public static final String EXTRA_RESULT_ACTION = "xhs_share_result_action";
    public static final String EXTRA_TITLE = "xhs_share_title";
    public static final String EXTRA_CONTENT = "xhs_share_content";
    public static final String EXTRA_ERROR_CODE = "xhs_share_error_code";
    public static final String EXTRA_OLD_ERROR_CODE = "xhs_share_old_error_code";
    public static final String EXTRA_ERROR_MSG = "xhs_share_error_msg";
    public static final int ERROR_CODE_NOT_REGISTERED = -20400001;
    public static final int ERROR_CODE_START_FAILED = -20400002;

    private static String appId;
    private static XhsShareGlobalConfig globalConfig;
    private static XhsShareCallback shareCallback;
    private static BroadcastReceiver resultReceiver;

    private XhsShareSdk() {
    }

    public static void registerApp(Context context, String id, XhsShareGlobalConfig config,
            XhsShareRegisterCallback callback) {
        if (TextUtils.isEmpty(id)) {
            if (callback != null) callback.onError(-1, "app id is empty", null);
            return;
        }
        appId = id;
        globalConfig = config;
        if (callback != null) callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static void shareNote(Context context, XhsNote note) {
        final String sessionId = UUID.randomUUID().toString();
        if (appId == null) {
            fail(sessionId, ERROR_CODE_NOT_REGISTERED, "registerApp has not been called");
            return;
        }
        boolean isVideo = note.getVideoInfo() != null;
        ArrayList<Uri> media = new ArrayList<>();
        if (isVideo) {
            media.add(readableByXhs(context, note.getVideoInfo().video.url));
        }
        if (note.getImageInfo() != null) {
            for (XhsImageResourceBean image : note.getImageInfo().images) {
                media.add(readableByXhs(context, image.url));
            }
        }
        final Context appContext = context.getApplicationContext();
        String resultAction = context.getPackageName() + RESULT_ACTION_SUFFIX;
        unregister(appContext);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (!sessionId.equals(intent.getStringExtra(EXTRA_SESSION_ID))) {
                    return;
                }
                unregister(appContext);
                int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
                if (errorCode == 0) {
                    if (shareCallback != null) shareCallback.onSuccess(sessionId);
                } else {
                    fail(sessionId, errorCode, intent.getStringExtra(EXTRA_ERROR_MSG));
                }
            }
        };
        IntentFilter filter = new IntentFilter(resultAction);
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(resultReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(resultReceiver, filter);
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(XhsShareSdkTools.XHS_PACKAGE_NAME);
        intent.setType(isVideo ? "video/*" : "image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, media);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_RESULT_ACTION, resultAction);
        intent.putExtra(EXTRA_TITLE, note.getTitle());
        intent.putExtra(EXTRA_CONTENT, note.getContent());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            unregister(appContext);
            fail(sessionId, ERROR_CODE_START_FAILED, e.getMessage());
        }
    }

    private static void fail(String sessionId, int errorCode, String message) {
        if (shareCallback != null) {
            shareCallback.onError2(sessionId, errorCode, errorCode, message == null ? "" : message, null);
        }
    }

    private static void unregister(Context appContext) {
        if (resultReceiver != null) {
            appContext.unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
    }

    /** An existing local file becomes a content Uri of the configured authority, readable by the app. */
    private static Uri readableByXhs(Context context, String path) {
        File file = new File(path);
        String authority = globalConfig == null ? null : globalConfig.getFileProviderAuthority();
        if (authority == null || !file.exists()) {
            return Uri.parse(path);
        }
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        context.grantUriPermission(XhsShareSdkTools.XHS_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }
}
