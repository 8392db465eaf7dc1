/*
 * Connects the push module to native code. Each Java callback from XDGPush is forwarded to a
 * native method along with the integer callbackID the caller supplied, so the native side can
 * match each result to its request. Push extras and the latest push data are turned into JSON
 * strings, because the native signatures take only strings, Booleans, errors and ints.
 */
package com.xd.sdk.push;

import android.app.Activity;

import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.sdk.push.callback.XDGPushCallback;

import java.util.Map;

import org.json.JSONObject;

public class XDGPushUE {
    public static void requestPermission(Activity activity, final int callbackID) {
        XDGPush.requestPermission(activity, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean, XDGError error) {
                onRequestPermissionCallback(aBoolean, error, callbackID);
            }
        });
    }

    public static void setPushHandler(final int callbackID) {
        XDGPush.setPushCallback(new XDGPushCallback() {
            @Override
            public void onOpened(String pushCommand, String pushMessage, Map<String, String> pushExtras) {
                // A null extras map is sent as an empty string, while getLatestPushData returns
                // "{}" for null. A push with no extras therefore arrives with pushExtras equal to
                // "".
                String pushExtrasJsonString = pushExtras == null ? "" : new JSONObject(pushExtras).toString();
                onPushReceivedCallback(pushCommand, pushMessage, pushExtrasJsonString, callbackID);
            }
        });
    }

    public static native void onPushReceivedCallback(String pushCommand, String pushMessage,
            String pushExtras, int callbackID);

    public static native void onRequestPermissionCallback(Boolean isGranted, XDGError error,
            int callbackID);

    public static String getLatestPushData() {
        Map<String, String> pushData = XDGPush.getLatestPushData();
        if (pushData == null) {
            // Returns an empty JSON object instead of null, so the caller always gets parseable
            // JSON.
            return "{}";
        }

        return new JSONObject(pushData).toString();
    }
}
