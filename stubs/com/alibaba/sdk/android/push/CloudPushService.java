/*
 * Stand-in for Alibaba Cloud Mobile Push's push service: register gives this install a device id
 * (made once and kept in the app's preferences) and answers through the callback. No push channel
 * is opened, so no notification arrives from a server.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class CloudPushService {
    private final Context context;
    private String deviceId;

    public CloudPushService(Context context) {
        this.context = context;
    }

    public void register(Context context, CommonCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_id", id).apply();
        }
        deviceId = id;
        callback.onSuccess(id);
    }

    /** Null until register succeeded. */
    public String getDeviceId() {
        return deviceId;
    }
}
