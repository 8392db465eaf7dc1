/*
 * Stand-in for Alibaba Cloud Mobile Push's entry point (its SDK is served only from Aliyun's own
 * repository): init keeps the application context, and one CloudPushService serves it.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {
    private static CloudPushService service;

    private PushServiceFactory() {}

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new CloudPushService(context.getApplicationContext());
        }
    }

    /** Null until init was called. */
    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }
}
