/*
 * Records what XDGPushUE's push and permission natives hand to the engine. The boxed isGranted and
 * the error are recorded as given, so either one shows as null when absent, as in
 * onRequestPermissionCallback[true, null, 1].
 */
package com.xd.example;

import com.xd.intl.common.base.XDGError;
import com.xd.sdk.push.XDGPushUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XDGPushUE.class)
public class ShadowXDGPushUE {
    @Implementation
    protected static void onPushReceivedCallback(String pushCommand, String pushMessage, String pushExtras,
            int callbackID) {
        EngineCallbacks.receive("onPushReceivedCallback", pushCommand, pushMessage, pushExtras, callbackID);
    }

    @Implementation
    protected static void onRequestPermissionCallback(Boolean isGranted, XDGError error, int callbackID) {
        EngineCallbacks.receive("onRequestPermissionCallback", isGranted, error, callbackID);
    }
}
