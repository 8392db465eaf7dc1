/*
 * Stand-in for the maker's TapDB analytics SDK, which can't be had: it sends nothing and keeps
 * every call it is given, in order, as [method, arguments...], so tests can read what the SDK
 * reported.
 */
package com.tds.tapdb.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TapDB {
    private static final List<List<Object>> records = Collections.synchronizedList(new ArrayList<>());

    private TapDB() {}

    public static void setUser(String userId) {
        record("setUser", userId);
    }

    public static void setName(String name) {
        record("setName", name);
    }

    public static void setServer(String server) {
        record("setServer", server);
    }

    public static void setLevel(int level) {
        record("setLevel", level);
    }

    public static void onCharge(String orderId, String product, long amount, String currency, String payment) {
        record("onCharge", orderId, product, amount, currency, payment);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        record("trackEvent", eventName, properties);
    }

    /** The calls received so far, oldest first; each is the method name followed by its arguments. */
    public static List<List<Object>> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public static void clearRecords() {
        records.clear();
    }

    private static void record(Object... call) {
        records.add(Arrays.asList(call));
    }
}
