/*
 * One platform's share: share runs the request held by the ShareTask, onActivityResult receives
 * the results of activities started through the ShareFragment, and release drops what the share
 * still holds once its outcome is known.
 */
package com.xd.share.model;

import android.content.Intent;

public interface IShareTask {
    void share(ShareTask shareTask);

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
