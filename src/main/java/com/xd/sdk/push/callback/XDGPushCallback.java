/*
 * Declares the single method a push listener implements. Command, message and extras may each be
 * null, so an implementer must check them before use.
 */
package com.xd.sdk.push.callback;

import java.util.Map;

import androidx.annotation.Nullable;

public interface XDGPushCallback {
    /**
     * when user clicked the notifications, then you will receive this action.
     *
     * @param pushExtras {@code Map<String, String>} type, it is the extra push fields.
     */
    void onOpened(@Nullable String pushCommand, @Nullable String pushMessage, @Nullable Map<String, String> pushExtras);
}
