/*
 * Stand-in for the maker's bridge JSON helper: writes a result object (maps, lists, beans) as the
 * JSON text the Unity side reads, keeping null values as JSON nulls.
 */
package com.tds.common.bridge.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class BridgeJsonHelper {
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    private BridgeJsonHelper() {}

    public static String object2JsonString(Object object) {
        return gson.toJson(object);
    }
}
