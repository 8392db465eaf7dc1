/*
 * Stand-in for the Douyin game-business (CPS) SDK behind DYGBSDKHelper (the real one can't be
 * had). It starts once an advertiser id is given and records the events the game reports, in
 * order, for tests to read.
 */
package com.bytedance.gamebusiness;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GBSdk {
    public interface InitCallback {
        void onResult(boolean success, String message);
    }

    private static boolean initialized;
    private static Activity gameActivity;
    private static final List<String> events = new ArrayList<>();

    private GBSdk() {
    }

    public static void onCreate(Context context) {
        events.add("create");
    }

    public static void init(Activity activity, String advertiserId, InitCallback callback) {
        if (advertiserId == null || advertiserId.isEmpty()) {
            callback.onResult(false, "advertiser id is empty");
            return;
        }
        gameActivity = activity;
        initialized = true;
        callback.onResult(true, "");
    }

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static void onGameActive() {
        record("active");
    }

    public static void onLogin(String userId) {
        record("login:" + userId);
    }

    public static void onRegister(String userId) {
        record("register:" + userId);
    }

    private static void record(String event) {
        if (!initialized) {
            throw new IllegalStateException("GBSdk is not initialized");
        }
        events.add(event);
    }

    public static List<String> getEvents() {
        return events;
    }
}
