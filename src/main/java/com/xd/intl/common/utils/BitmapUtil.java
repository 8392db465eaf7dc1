/*
 * Saves image bytes to a file in the app's cache and gives back its path.
 */
package com.xd.intl.common.utils;

import android.content.Context;

import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    public static void saveImageDataInCache(Context context, byte[] data, Callback<String> callback) {
        // A null context, null data or zero-length data reports error -1 without touching the
        // disk. The callback must not be null.
        if (context == null || data == null || data.length == 0) {
            callback.onCallback(null, new XDGError(-1, "image data is empty"));
            return;
        }
        // The file name uses the current milliseconds, for example xd_image_1700000000000.png. Two
        // calls in the same millisecond write the same file. The bytes are written as given,
        // whatever their format.
        File file = new File(context.getCacheDir(), "xd_image_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream on both paths.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            callback.onCallback(file.getAbsolutePath(), null);
        } catch (Exception e) {
            callback.onCallback(null, new XDGError(-1, "save image error: " + e.getMessage()));
        }
    }
}
