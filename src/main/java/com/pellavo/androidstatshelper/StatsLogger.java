/*
 * Log output of the stats helpers.
 */
package com.pellavo.androidstatshelper;

import android.util.Log;

/**
 * Static wrapper with a private constructor, so it cannot be instantiated.
 */
public final class StatsLogger {
    private StatsLogger() {}

    /**
     * Writes through android.util.Log at info level under the given tag.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Same as log, but at error level.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
