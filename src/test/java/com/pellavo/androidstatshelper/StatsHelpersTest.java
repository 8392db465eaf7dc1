/*
 * Robolectric tests for the memory, network and temperature helpers: each one reads a figure on
 * refresh only after its metric is enabled, and until then the figure stays zero. The platform is
 * faked where needed. The nested shadow fixes this process's memory stats, and the engine bridge
 * shadow supplies the engine's memory slots; the tests look for that bridge's calls in
 * EngineCallbacks. A sticky battery broadcast gives the temperature.
 */
package com.pellavo.androidstatshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Debug;

import com.xd.example.EngineCallbacks;
import com.xd.example.ShadowXDPerfBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * instrumentedPackages makes Robolectric instrument the com.pellavo classes, so the shadows listed
 * here can take effect on the calls those classes make.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXDPerfBridge.class, StatsHelpersTest.ShadowProcessMemory.class},
        instrumentedPackages = "com.pellavo")
public class StatsHelpersTest {
    /** The device: this process's memory as the platform reports it. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        /**
         * Returns one MemoryInfo, whatever pids are asked for. Its summary.graphics stat reads
         * 30000 and every other stat reads 4096, which is the figure the test later expects for
         * the Java heap.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            return new Debug.MemoryInfo[]{new Debug.MemoryInfo() {
                @Override
                public String getMemoryStat(String statName) {
                    return statName.equals("summary.graphics") ? "30000" : "4096";
                }
            }};
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears calls left by an earlier test, so the null check on GetMemInfo sees only this
        // test's calls.
        EngineCallbacks.received.clear();
    }

    @Test
    public void memoryFiguresAreReadOnlyForEnabledMetrics() {
        MemoryHelper memory = new MemoryHelper(app);
        memory.refresh();
        assertEquals(0, memory.getPss());
        // With no metric enabled, refresh leaves the figures at zero and the engine is not asked
        // for GetMemInfo.
        assertNull(EngineCallbacks.last("GetMemInfo"));

        memory.setMetricEnabled(MemoryMetric.PSS, true);
        memory.refresh();
        // engine slots {200000, 180000, 150000, 0, 10000}, graphics 30000
        assertEquals(200000, memory.getPss());
        assertEquals(170000, memory.getPrivateMemory());
        assertEquals(220000, memory.getGraphics());
        assertEquals(0, memory.getJavaHeap());

        memory.setMetricEnabled(MemoryMetric.JAVA_HEAP, true);
        memory.refresh();
        assertEquals(4096, memory.getJavaHeap());
        assertTrue(memory.getTotalRam() > 0);
    }

    @Test
    public void networkBytesAreReadOnlyForEnabledMetrics() {
        NetworkHelper network = new NetworkHelper(app);
        network.setMetricEnabled(NetworkMetric.RX_BYTES, true);
        network.refresh();
        // Only RX_BYTES is enabled, so the sent count stays 0 while the received count matches the
        // platform's figure for this uid.
        assertEquals(0, network.getTxBytes());
        assertEquals(TrafficStats.getUidRxBytes(android.os.Process.myUid()), network.getRxBytes());
    }

    @Test
    public void batteryTemperatureComesFromTheStickyBroadcast() {
        // The battery temperature extra is in tenths of a degree Celsius, so 315 gives the 31.5
        // asserted below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        TemperatureHelper temperature = new TemperatureHelper(app);
        temperature.refresh();
        assertEquals(0f, temperature.getBatteryTemp(), 0f);

        temperature.setMetricEnabled(TemperatureMetric.BATTERY_TEMPERATURE, true);
        temperature.refresh();
        assertEquals(31.5f, temperature.getBatteryTemp(), 0.001f);
        assertTrue(temperature.getThermalStatus() >= 1);
    }

    @Test
    public void uuidIs32HexCharacters() {
        assertTrue(UuidUtils.generateUuid().matches("[0-9a-f]{32}"));
    }
}
