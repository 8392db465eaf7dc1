/*
 * A random id for this installation and client, made once and kept in preferences.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GUIDHelper {
    private static final String PREFS = "xd_guid";
    private static String guid;

    public static void init(Context context, String clientId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "guid_" + clientId;
        String value = prefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            prefs.edit().putString(key, value).apply();
        }
        guid = value;
    }

    /** The id, or "" before init. */
    public static String getGUID() {
        return guid == null ? "" : guid;
    }
}
