/*
 * Base of the single share implementation that XDGShare calls. getInstance returns XDShareCore;
 * the abstract methods are the install check and the four share overloads XDShareCore provides.
 */
package com.xd.share;

import android.app.Activity;
import android.net.Uri;

import com.xd.share.callback.XDGShareCallback;

public abstract class AbsShareLib {

    public static AbsShareLib getInstance() {
        return XDShareCore.getInstance();
    }

    abstract boolean isTargetInstalled(Activity currentActivity, int targetPlatform);

    abstract void share(Activity currentActivity, int targetPlatform, String linkCustomUrl,
            XDGShareCallback shareCallback);

    abstract void share(Activity currentActivity, int targetPlatform, String linkCustomUrl,
            String message, XDGShareCallback shareCallback);

    abstract void share(Activity currentActivity, int targetPlatform, Uri imageUrl,
            XDGShareCallback shareCallback);

    abstract void share(Activity currentActivity, int targetPlatform, byte[] imageData,
            XDGShareCallback shareCallback);
}
