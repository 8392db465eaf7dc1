/*
 * Stand-in for the maker's share library (not published): the app is installed when the package
 * manager knows its package.
 */
package com.taptapshare;

import android.content.Context;
import android.content.pm.PackageManager;

public final class TapTapShareUtil {
    public static final String APP_PACKAGE_NAME = "com.taptap";

    private TapTapShareUtil() {
    }

    public static boolean checkTapTapInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo(APP_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
