package com.xd.example;

import com.pellavo.androidstatshelper.XDPerfBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's perf plugin: fills the memory slots with the figures it keeps. */
@Implements(XDPerfBridge.class)
public class ShadowXDPerfBridge {
    public static long[] slots = {200000, 180000, 150000, 0, 10000};

    @Implementation
    protected static void GetMemInfo(long[] values) {
        System.arraycopy(slots, 0, values, 0, values.length);
        EngineCallbacks.receive("GetMemInfo", values);
    }
}
