/*
 * Headless fragment added to the sharing Activity for the time of one share. Activities started
 * through it (the Facebook dialog) return their results here, and it hands them to the current
 * IShareTask, so the host Activity need not forward anything.
 */
package com.xd.share.model;

import android.app.Fragment;
import android.content.Intent;

public class ShareFragment extends Fragment {
    private IShareTask shareTask;

    void setShareTask(IShareTask shareTask) {
        this.shareTask = shareTask;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareTask != null) {
            shareTask.onActivityResult(requestCode, resultCode, data);
        }
    }
}
