/*
 * Stand-in for the maker's common utilities: whether the maker's app is installed, asked of the
 * package manager.
 */
package com.tds.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class TapGameUtil {
    private static final String APP_PACKAGE = "com.taptap";

    public static boolean isTapTapInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
