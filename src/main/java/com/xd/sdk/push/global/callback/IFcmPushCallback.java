/*
 * Callback for an opened push, in which command, message and extras may each be null.
 */
package com.xd.sdk.push.global.callback;

import java.util.Map;

import androidx.annotation.Nullable;

public interface IFcmPushCallback {
    void onOpened(@Nullable String pushCommand, @Nullable String pushMessage, @Nullable Map<String, String> pushExtras);
}
