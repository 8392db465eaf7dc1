/*
 * Facts about the app and the device for reports and request parameters.
 */
package com.xd.intl.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtils {
    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * A null context, a missing package, or a null versionName all give "".
     */
    public static String getPackageVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String name = packageInfo(context).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static long getPackageVersionCode(Context context) {
        try {
            PackageInfo info = packageInfo(context);
            // On API 28 and above, the full long version code is returned. Below that, the int
            // versionCode is widened. Any failure returns 0, including the exception raised for a
            // null context.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getScreenResolution(Context context) {
        // The size is that of the current display metrics, for example "1080x2400", so it can
        // change with orientation. The context must not be null.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getCpuInfo() {
        // The first ABI is the device's preferred one, for example "arm64-v8a". An empty list
        // gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** Total memory in bytes, or "" when no context is held yet. */
    public static String getTotalRAM() {
        Context context = LifeUtil.getApp();
        if (context == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is a byte count, returned as a decimal string.
        return String.valueOf(info.totalMem);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        // This returns the brand, not the model.
        return Build.BRAND;
    }
}
