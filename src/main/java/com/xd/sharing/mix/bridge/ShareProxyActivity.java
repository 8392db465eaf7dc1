/*
 * Transparent Activity in which ShareManager runs each share. Results of the activities a share
 * starts come back here and go to ShareManager; ShareManager closes it once the share has a
 * result.
 */
package com.xd.sharing.mix.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xd.sharing.mix.impl.ShareManager;

public class ShareProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareManager.getInstance().onProxyCreated(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        ShareManager.getInstance().onProxyDestroyed(this);
        super.onDestroy();
    }
}
