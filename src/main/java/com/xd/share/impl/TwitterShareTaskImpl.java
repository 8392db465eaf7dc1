/*
 * Hands the share to TwitterShareActivity by copying the holder's message, link and image URI into
 * intent extras, then waits for that activity's result on the TWITTER_SHARE_BROADCAST channel. The
 * receiver is registered before the launch and turns the broadcast code into success, cancel or
 * failure. It unregisters itself after the first message, and a failed launch or release() also
 * unregisters it.
 */
package com.xd.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.share.bridge.TwitterShareActivity;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.Map;

/**
 * Template handle for Twitter SDK
 */

public class TwitterShareTaskImpl implements IShareTask {

    /**
     * These are the codes expected in broadcasts on this channel; any code other than success or
     * cancel, not only TWITTER_SHARE_FAIL, is treated as failure.
     */
    public static final String TWITTER_SHARE_BROADCAST = "twitter_share_broadcast";
    public static final int TWITTER_SHARE_SUCCESS = 0;
    public static final int TWITTER_SHARE_CANCEL = 1;
    public static final int TWITTER_SHARE_FAIL = -1;

    private ShareFragment shareFragment;
    private XDGShareCallback xdgShareCallback;

    public TwitterShareTaskImpl(ShareFragment shareFragment, XDGShareCallback xdgShareCallback) {
        this.shareFragment = shareFragment;
        this.xdgShareCallback = xdgShareCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
    }

    @Override
    public void share(ShareTask shareTask) {
        Activity activity = shareFragment.getActivity();
        // A dead activity is reported as a failure at once, and no receiver is registered.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            if (xdgShareCallback != null) xdgShareCallback.shareFailed("activity is finishing.");
            return;
        }

        SimpleLocalBroadcastManager.BroadcastReceiver msgReceiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int msg, Map<String, Object> map) {
                if (xdgShareCallback != null) {
                    if (msg == TWITTER_SHARE_SUCCESS) {
                        xdgShareCallback.shareSuccess();
                    } else if (msg == TWITTER_SHARE_CANCEL) {
                        xdgShareCallback.shareCancel();
                    } else {
                        // This default is used only when the broadcast carries no map; with a map,
                        // the reason entry is passed on as it is.
                        String reason = "Unknown error.";
                        if (map != null) {
                            reason = (String) map.get("reason");
                        }
                        xdgShareCallback.shareFailed(reason);
                    }
                }
                SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
            }
        };

        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).registerReceiver(msgReceiver);

        try {
            ShareHolder content = shareTask.holder();
            Intent intent = new Intent(activity, TwitterShareActivity.class);
            // Each extra is put only when present, so TwitterShareActivity finds the key missing
            // rather than empty for absent fields; the share type itself is not passed.
            if (!TextUtils.isEmpty(content.getMessage())) {
                intent.putExtra("message_extra_params", content.getMessage());
            }
            if (!TextUtils.isEmpty(content.getLinkUrlString())) {
                intent.putExtra("uri_extra_params", content.getLinkUrlString());
            }
            if (content.getImageUri() != null) {
                intent.putExtra("image_uri_extra_params", content.getImageUri().toString());
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // A launch failure reports an empty message and unregisters the receiver, so no
            // broadcast is waited for.
            Log.e("TDSLogger","[ TDSLogger ]" + e.getMessage());
            if (xdgShareCallback != null) xdgShareCallback.shareFailed("");
            SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
        }
    }
}
