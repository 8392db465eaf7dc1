/*
 * Callback for an opened push, in which command, message and extras may each be null.
 */
package com.xd.sdk.push.global.callback;

import java.util.Map;

import annotation.NullableParam;

public interface IFcmPushCallback {
    void onOpened(@NullableParam String pushCommand, @NullableParam String pushMessage, @NullableParam Map<String, String> pushExtras);
}
