/*
 * The SDK's one Gson, and JSON to and from objects without exceptions (null on failure).
 */
package com.xd.intl.common.utils;

import com.google.gson.Gson;

public class GsonUtils {
    /**
     * A single Gson instance serves every caller; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static String obj2Json(Object obj) {
        // A null object gives null rather than the string "null".
        if (obj == null) {
            return null;
        }
        try {
            return gson.toJson(obj);
        } catch (Exception e) {
            XDLogger.e("obj2Json error: " + e.getMessage());
            return null;
        }
    }

    public static <T> T json2Obj(String json, Class<T> clazz) {
        // Null or empty input gives null without a log line. Malformed JSON is logged and also
        // gives null.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            XDLogger.e("json2Obj error: " + e.getMessage());
            return null;
        }
    }
}
