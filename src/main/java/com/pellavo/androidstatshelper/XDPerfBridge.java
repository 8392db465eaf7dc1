/*
 * Calls into the engine's performance plugin.
 */
package com.pellavo.androidstatshelper;

public class XDPerfBridge {
    /**
     * Implemented by the engine: fills the five memory slots that MemoryHelper reads.
     */
    public static native void GetMemInfo(long[] values);
}
