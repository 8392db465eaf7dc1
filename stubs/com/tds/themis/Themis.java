/*
 * Stand-in for the maker's Themis module, which can't be had: it keeps the application and the
 * permit that ThemisProvider hands it.
 */
package com.tds.themis;

import android.app.Application;

public final class Themis {
    private static Application application;
    private static String permit;

    private Themis() {}

    public static void registerActivity(Application app) {
        application = app;
    }

    public static void setPermit(String value) {
        permit = value;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getPermit() {
        return permit;
    }
}
