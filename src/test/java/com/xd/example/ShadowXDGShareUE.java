/*
 * Plays the engine's natives of XDGShareUE: each result is recorded through EngineCallbacks.
 */
package com.xd.example;

import com.xd.XDGShareUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each share outcome is recorded under the native's own name with the callback id last; a failure
 * also keeps its code and description, as in nativeOnFailed[code, desc, cb].
 */
@Implements(XDGShareUE.class)
public class ShadowXDGShareUE {
    @Implementation
    protected static void nativeOnSuccess(int cb) {
        EngineCallbacks.receive("nativeOnSuccess", cb);
    }

    @Implementation
    protected static void nativeOnFailed(int code, String desc, int cb) {
        EngineCallbacks.receive("nativeOnFailed", code, desc, cb);
    }

    @Implementation
    protected static void nativeOnCancel(int cb) {
        EngineCallbacks.receive("nativeOnCancel", cb);
    }
}
