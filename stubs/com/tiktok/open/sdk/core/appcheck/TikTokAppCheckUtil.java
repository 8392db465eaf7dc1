/*
 * Stand-in for the TikTok Open SDK's install check (the SDK is not on Maven Central): TikTok is
 * installed when the package manager knows one of its packages.
 */
package com.tiktok.open.sdk.core.appcheck;

import android.content.Context;
import android.content.pm.PackageManager;

public final class TikTokAppCheckUtil {
    public static final String[] TIKTOK_PACKAGE_NAMES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};

    private TikTokAppCheckUtil() {
    }

    public static boolean isTikTokAppInstalled(Context context) {
        return getInstalledPackage(context) != null;
    }

    /** The first installed TikTok package, or null. */
    public static String getInstalledPackage(Context context) {
        for (String packageName : TIKTOK_PACKAGE_NAMES) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }
}
