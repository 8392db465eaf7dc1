/*
 * Stand-in for the QQ SDK's Tencent API (the QQ SDK is not on Maven Central). The share calls
 * start the QQ app for a result with the request Bundle; local image files are handed over as
 * content Uris of the given FileProvider authority, which QQ is allowed to read. QQ's answer comes
 * back to the caller's onActivityResult, and onActivityResultData turns it into the listener's
 * onComplete, onError or onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static final String EXTRA_APP_ID = "qq_share_app_id";
    public static final String EXTRA_ACTION = "qq_share_action";
    public static final String EXTRA_ERROR_CODE = "qq_share_error_code";
    public static final String EXTRA_ERROR_MSG = "qq_share_error_msg";

    private final String appId;
    private final String authority;

    private Tencent(String appId, String authority) {
        this.appId = appId;
        this.authority = authority;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, null);
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, authority);
    }

    /** The stand-in keeps no cached app information, so there is nothing to reset. */
    public static void resetQQAppInfoCache() {
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, params, "shareToQQ", REQUEST_QQ_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, params, "publishToQzone", REQUEST_QZONE_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, params, "shareToQzone", REQUEST_QZONE_SHARE, listener);
    }

    /**
     * @return true when the result belonged to a QQ share and went to the listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(EXTRA_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(EXTRA_ERROR_MSG), null));
            return true;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException ignored) {
        }
        listener.onComplete(response);
        return true;
    }

    private void start(Activity activity, Bundle params, String action, int requestCode, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            if (listener != null) listener.onError(new UiError(-1, "QQ is not installed", null));
            return;
        }
        try {
            Bundle extras = new Bundle(params);
            String imageLocalUrl = params.getString("imageLocalUrl");
            if (imageLocalUrl != null) {
                extras.putString("imageLocalUrl", readableByQQ(activity, imageLocalUrl));
            }
            ArrayList<String> imageUrls = params.getStringArrayList("imageUrl");
            if (imageUrls != null) {
                ArrayList<String> readable = new ArrayList<>();
                for (String imageUrl : imageUrls) {
                    readable.add(readableByQQ(activity, imageUrl));
                }
                extras.putStringArrayList("imageUrl", readable);
            } else if (params.getString("imageUrl") != null) {
                extras.putString("imageUrl", readableByQQ(activity, params.getString("imageUrl")));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(QQ_PACKAGE_NAME);
            intent.setType("*/*");
            intent.putExtras(extras);
            intent.putExtra(EXTRA_APP_ID, appId);
            intent.putExtra(EXTRA_ACTION, action);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            if (listener != null) listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    /** An existing local file becomes a content Uri of the authority that QQ may read. */
    private String readableByQQ(Context context, String path) {
        File file = new File(path);
        if (authority == null || !file.exists()) {
            return path;
        }
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        context.grantUriPermission(QQ_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }
}
