/*
 * Holds the game's Application from the first init on, for code that has no context of its own.
 */
package com.xd.intl.common.utils;

import android.app.Activity;
import android.app.Application;

public class LifeUtil {
    private static Application app;

    public static void init(Activity activity) {
        if (activity != null) {
            app = activity.getApplication();
        }
    }

    public static Application getApp() {
        return app;
    }
}
