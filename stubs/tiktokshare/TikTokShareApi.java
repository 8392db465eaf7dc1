/*
 * Stand-in for the TikTok share API (the TikTok Open SDK is not on Maven Central). share hands
 * the media to the installed TikTok app with the client key and the caller's Activity that TikTok
 * answers; TikTok starts that Activity with the result in the extras, which getShareResponse
 * reads.
 */
package tiktokshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil;

import java.util.ArrayList;

public class TikTokShareApi {
    public static final String EXTRA_CLIENT_KEY = "tiktok_share_client_key";
    public static final String EXTRA_CALLER_PACKAGE = "tiktok_share_caller_package";
    public static final String EXTRA_RESULT_ACTIVITY = "tiktok_share_result_activity";
    public static final String EXTRA_ERROR_CODE = "tiktok_share_error_code";
    public static final String EXTRA_ERROR_MSG = "tiktok_share_error_msg";
    public static final String EXTRA_EXTRAS = "tiktok_share_extras";

    private final Activity activity;

    public TikTokShareApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return false when TikTok is missing or the request can not be started.
     */
    public boolean share(String clientKey, boolean isVideo, ArrayList<Uri> media, String resultActivityFullPath) {
        String packageName = TikTokAppCheckUtil.getInstalledPackage(activity);
        if (packageName == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(packageName);
        intent.setType(isVideo ? "video/*" : "image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, media);
        intent.putExtra(EXTRA_CLIENT_KEY, clientKey);
        intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        intent.putExtra(EXTRA_RESULT_ACTIVITY, resultActivityFullPath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the answer TikTok put in the intent, or null when the intent holds none.
     */
    public TikTokShareResponse getShareResponse(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            return null;
        }
        return new TikTokShareResponse(intent.getIntExtra(EXTRA_ERROR_CODE, 0),
                intent.getStringExtra(EXTRA_ERROR_MSG), intent.getBundleExtra(EXTRA_EXTRAS));
    }
}
