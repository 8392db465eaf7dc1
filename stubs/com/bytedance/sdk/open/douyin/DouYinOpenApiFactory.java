/*
 * Stand-in for the Douyin Open SDK's factory (the SDK is not on Maven Central): keeps the
 * configuration from init and creates the API for an Activity, or null before init.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public final class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;
    private static boolean debuggable;

    private DouYinOpenApiFactory() {
    }

    public static DouYinOpenConfig getConfig() {
        return config;
    }

    public static void init(DouYinOpenConfig openConfig) {
        config = openConfig;
    }

    public static void setDebuggable(boolean isDebuggable) {
        debuggable = isDebuggable;
    }

    public static DouYinOpenApi create(Activity activity) {
        return config == null ? null : new DouYinOpenApi(activity, config.clientKey);
    }
}
