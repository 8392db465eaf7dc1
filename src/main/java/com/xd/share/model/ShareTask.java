/*
 * One share request of the older stack. The setters fill a ShareHolder; share attaches a
 * ShareFragment to the Activity, builds the IShareTask for the target (0 Facebook, 1 LINE,
 * 2 Twitter) and runs it on the next main-loop turn, after the task's own posted setup. The first
 * outcome releases the task and removes the fragment before it reaches the caller's callback.
 */
package com.xd.share.model;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.impl.FacebookShareTaskImpl;
import com.xd.share.impl.LineShareTaskImpl;
import com.xd.share.impl.TwitterShareTaskImpl;

public class ShareTask {
    private static final String FRAGMENT_TAG = "xd_share_fragment";

    private final Activity activity;
    private final ShareHolder holder = new ShareHolder();

    public ShareTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each setter overwrites shareType and only its own fields, so the last call wins:
     * setLinkUrlStringWithMessage then setImageUri leaves type 4 with the link and message still
     * in the holder.
     */
    public ShareTask setLinkUrlString(String linkUrlString) {
        holder.shareType = 1;
        holder.linkUrlString = linkUrlString;
        return this;
    }

    public ShareTask setLinkUrlStringWithMessage(String linkUrlString, String message) {
        holder.shareType = 3;
        holder.linkUrlString = linkUrlString;
        holder.message = message;
        return this;
    }

    public ShareTask setImageUri(Uri imageUri) {
        holder.shareType = 4;
        holder.imageUri = imageUri;
        return this;
    }

    public ShareHolder holder() {
        return holder;
    }

    public void share(int targetPlatform, final XDGShareCallback shareCallback) {
        // An Activity that ActivityUtils reports as not alive fails at once, before any fragment
        // is added, so there is nothing to remove.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            if (shareCallback != null) shareCallback.shareFailed("activity is finishing.");
            return;
        }
        final ShareFragment fragment = new ShareFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        // Running the add now means the fragment is already attached when the task implementations
        // receive it below.
        activity.getFragmentManager().executePendingTransactions();

        // A one-slot array lets the callback, created first, see the task assigned afterwards;
        // when the callback fires before assignment, as for an unknown target, the slot is null
        // and finish skips release.
        final IShareTask[] task = new IShareTask[1];
        XDGShareCallback outcome = new XDGShareCallback() {
            @Override
            public void shareSuccess() {
                finish(fragment, task[0]);
                if (shareCallback != null) shareCallback.shareSuccess();
            }

            @Override
            public void shareFailed(String errorMessage) {
                finish(fragment, task[0]);
                if (shareCallback != null) shareCallback.shareFailed(errorMessage);
            }

            @Override
            public void shareCancel() {
                finish(fragment, task[0]);
                if (shareCallback != null) shareCallback.shareCancel();
            }
        };
        switch (targetPlatform) {
            case 0:
                task[0] = new FacebookShareTaskImpl(fragment, outcome);
                break;
            case 1:
                task[0] = new LineShareTaskImpl(fragment, outcome);
                break;
            case 2:
                task[0] = new TwitterShareTaskImpl(fragment, outcome);
                break;
            default:
                // The fragment is already added here, so failing through outcome rather than the
                // caller's callback removes it again; target 7, for example, reports "unsupported
                // share target: 7".
                outcome.shareFailed("unsupported share target: " + targetPlatform);
                return;
        }
        fragment.setShareTask(task[0]);
        // Posting defers the share to a later turn of the main loop even when share is called on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task[0].share(ShareTask.this);
            }
        });
    }

    private void finish(ShareFragment fragment, IShareTask task) {
        if (task != null) task.release();
        // Unhooking the task means activity results that arrive after the outcome no longer reach
        // a released task; the fragment is removed only while the Activity is still alive.
        fragment.setShareTask(null);
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
