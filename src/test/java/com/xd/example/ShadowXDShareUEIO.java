/*
 * Plays the engine's natives of XDShareUEIO: each result is recorded through EngineCallbacks.
 */
package com.xd.example;

import com.xd.XDShareUEIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Unlike the XDGShareUE shadow, the message id comes first here, so a failed share reads
 * onFail[messageId, code, message]; last("onFail") matches only this name because it looks for the
 * name followed by a bracket.
 */
@Implements(XDShareUEIO.class)
public class ShadowXDShareUEIO {
    @Implementation
    protected static void onSuccess(int messageId) {
        EngineCallbacks.receive("onSuccess", messageId);
    }

    @Implementation
    protected static void onFail(int messageId, int code, String message) {
        EngineCallbacks.receive("onFail", messageId, code, message);
    }

    @Implementation
    protected static void onCancel(int messageId) {
        EngineCallbacks.receive("onCancel", messageId);
    }
}
