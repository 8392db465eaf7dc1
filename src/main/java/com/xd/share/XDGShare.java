/*
 * Static entry point for sharing. Each method passes its arguments unchanged to the AbsShareLib
 * instance returned by getInstance, which does the platform work. Links, links with a message,
 * image URIs and raw image bytes each have their own overload. targetPlatform is an integer code
 * whose meaning is set by that implementation. Share outcomes reach the caller only through the
 * XDGShareCallback passed in, never through a return value.
 */
package com.xd.share;

import android.app.Activity;
import android.net.Uri;

import com.xd.share.callback.XDGShareCallback;

public class XDGShare {
    /**
     * check Is target platform's client installed in user's device or not.
     *
     * @return if the client is installed, it will return {@code true}, otherwise, it will be
     * {@code false}.
     */
    public static boolean isTargetInstalled(Activity currentActivity, int targetPlatform) {
        return AbsShareLib.getInstance().isTargetInstalled(currentActivity, targetPlatform);
    }

    /**
     * share your custom link to specify target platform.
     *
     * @param shareCallback sharing delegate, it will be called when sharing action success or
     * failed.
     */
    public static void share(Activity currentActivity, int targetPlatform, String linkCustomUrl,
            XDGShareCallback shareCallback) {
        AbsShareLib.getInstance().share(currentActivity, targetPlatform, linkCustomUrl, shareCallback);
    }

    /**
     * share your custom link with message to specify target platform.
     *
     * @param message it is the message to tell your friends.
     * @param shareCallback sharing delegate, it will be called when sharing action success or
     * failed.
     */
    public static void share(Activity currentActivity, int targetPlatform, String linkCustomUrl,
            String message, XDGShareCallback shareCallback) {
        // This is the only overload that pairs text with content. The image overloads take no
        // message.
        AbsShareLib.getInstance().share(currentActivity, targetPlatform, linkCustomUrl, message, shareCallback);
    }


    /**
     * share your image by url to specify target platform.
     *
     * @param imageUrl the {@link Uri} that points to your image file.
     * @param shareCallback sharing delegate, it will be called when sharing action success or
     * failed.
     */
    public static void share(Activity currentActivity, int targetPlatform, Uri imageUrl,
            XDGShareCallback shareCallback) {
        // The Uri is passed on as given. Resolving it to readable image content is left to the
        // implementation.
        AbsShareLib.getInstance().share(currentActivity, targetPlatform, imageUrl, shareCallback);
    }

    /**
     * share your image data to specify target platform.
     *
     * @param imageData the image data.
     * @param shareCallback sharing delegate, it will be called when sharing action success or
     * failed.
     */
    public static void share(Activity currentActivity, int targetPlatform, byte[] imageData,
            XDGShareCallback shareCallback) {
        // The raw bytes are handed over as is. Turning them into a shareable image is the
        // implementation's job.
        AbsShareLib.getInstance().share(currentActivity, targetPlatform, imageData, shareCallback);
    }
}
