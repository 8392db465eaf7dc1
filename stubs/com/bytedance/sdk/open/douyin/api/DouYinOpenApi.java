/*
 * Stand-in for the Douyin Open SDK's API (the SDK is not on Maven Central). share hands the media
 * to the Douyin app with the client key and the caller's Activity; Douyin starts that Activity
 * with its answer in the extras, which handleIntent reads.
 */
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE_NAME = "com.ss.android.ugc.aweme";
    public static final String EXTRA_CLIENT_KEY = "douyin_share_client_key";
    public static final String EXTRA_CALLER_PACKAGE = "douyin_share_caller_package";
    public static final String EXTRA_CALLER_LOCAL_ENTRY = "douyin_share_caller_local_entry";
    public static final String EXTRA_STATE = "douyin_share_state";
    public static final String EXTRA_ERROR_CODE = "douyin_share_error_code";
    public static final String EXTRA_ERROR_MSG = "douyin_share_error_msg";

    private final Activity activity;
    private final String clientKey;

    public DouYinOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    public boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return false when Douyin is missing or the request can not be started.
     */
    public boolean share(Share.Request request) {
        if (!isAppInstalled()) {
            return false;
        }
        boolean isVideo = request.mVideoPaths != null && !request.mVideoPaths.isEmpty();
        ArrayList<Uri> media = new ArrayList<>();
        for (String path : isVideo ? request.mVideoPaths : request.mImagePaths) {
            media.add(Uri.parse(path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(DOUYIN_PACKAGE_NAME);
        intent.setType(isVideo ? "video/*" : "image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, media);
        intent.putExtra(EXTRA_CLIENT_KEY, clientKey);
        intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        intent.putExtra(EXTRA_CALLER_LOCAL_ENTRY, request.callerLocalEntry);
        intent.putExtra(EXTRA_STATE, request.mState);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return true when the intent held Douyin's answer and it went to the handler's onResp.
     */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response response = new Share.Response();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        response.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(response);
        return true;
    }
}
