/*
 * Stand-in for the maker's SDK core that TapSDKHelper starts (the real one can't be had). It keeps
 * what the game starts it with and the preferred language, for the SDK's other stand-ins and for
 * tests to read.
 */
package com.tapsdk.bootstrap;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

public final class TapBootstrap {
    private static Context context;
    private static String clientId;
    private static String channel;
    private static List<String> permissions;
    private static boolean tapDBEnabled;
    private static JSONObject deviceLoginProperties;
    private static int preferredLanguage = -1;

    private TapBootstrap() {
    }

    public static void init(Context ctx, String id, String ch, List<String> perms, boolean dbEnabled,
                            JSONObject loginProperties) {
        context = ctx.getApplicationContext();
        clientId = id;
        channel = ch;
        permissions = perms;
        tapDBEnabled = dbEnabled;
        deviceLoginProperties = loginProperties;
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getChannel() {
        return channel;
    }

    public static List<String> getPermissions() {
        return permissions;
    }

    public static boolean isTapDBEnabled() {
        return tapDBEnabled;
    }

    public static JSONObject getDeviceLoginProperties() {
        return deviceLoginProperties;
    }

    public static void setPreferredLanguage(int language) {
        preferredLanguage = language;
    }

    public static int getPreferredLanguage() {
        return preferredLanguage;
    }
}
