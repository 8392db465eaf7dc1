/*
 * Samples battery and CPU temperatures and the platform thermal status, caching them in fields
 * that the getters return. findTempPath must run before CPU readings work: it scans sysfs thermal
 * zones for a CPU or SoC sensor and stores that zone's temp file path, which readCpuTemp then
 * reads on each refresh. Battery temperature comes from the sticky battery-changed broadcast, and
 * the thermal status comes from PowerManager on API 29 and above. Refresh failures are logged, and
 * any values not yet reached stay unchanged.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.HardwarePropertiesManager;
import android.os.PowerManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicReference;

public class TemperatureHelper extends StatsHelper {
    private float cpuTemp;
    private float batteryTemp;
    private int thermalStatus = 0;
    Context context;
    private final IntentFilter batteryFilter;
    HardwarePropertiesManager hardwareProps;
    private final PowerManager powerManager;

    /**
     * Set by findTempPath and read by readCpuTemp; until it is set, no CPU reading is attempted
     * and 0 is returned.
     */
    private AtomicReference<String> tempPath = new AtomicReference<>("");
    private Intent batteryIntent;
    /**
     * Zones 0 through 255 are probed under each of the two directory formats, so one pass checks
     * up to 512 type files.
     */
    final int maxZoneIndex = 256;
    String[] zonePathFormats = {"/sys/class/thermal/thermal_zone%d", "/sys/devices/virtual/thermal/thermal_zone%d"};

    private final String tag = "[Info] TemperatureHelper";

    public TemperatureHelper(Context context) {
        super();
        this.context = context;
        this.batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Decides which unit scale a raw sensor value is in; both ends of the range are inclusive.
     */
    private boolean isValidTemp(float value) {
        return value >= -30f && value <= 250f;
    }

    // The raw value may be in degrees, tenths or thousandths of a degree;
    // the first scale that gives a plausible temperature is used.
    private float readCpuTemp() {
        float ret = 0;
        try {
            String path = this.tempPath.get();
            if (!path.isEmpty()) {
                String line;
                try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
                    line = raf.readLine();
                }
                // Example: 45000 fails as degrees and as tenths (4500) but passes as thousandths,
                // giving 45.0; 350 fails as degrees and gives 35.0 as tenths. A value that fits no
                // scale leaves 0, and so does a missing line or a read failure.
                float temp = Float.parseFloat(line);
                if (isValidTemp(temp)) {
                    ret = temp;
                } else if (isValidTemp(temp * 0.1f)) {
                    ret = temp * 0.1f;
                } else if (isValidTemp(temp * 0.001f)) {
                    ret = temp * 0.001f;
                }
            }
        } catch (Exception e) {
            StatsLogger.log(tag, "Cannot read cpu temperature at path: " + this.tempPath);
        }
        return ret;
    }

    public float getBatteryTemp() {
        return this.batteryTemp;
    }

    public float getCpuTemp() {
        return this.cpuTemp;
    }

    /**
     * Start searching for a valid CPU Temperature path
     */
    public void findTempPath() {
        // Runs two passes. The first accepts a zone whose type starts with cpu or tsens_tz_sensor,
        // and the second one that starts with soc, so a CPU zone anywhere wins over any SoC zone.
        // The first match stores path + /temp and returns; with no match the stored path is left
        // as it was.
        try {
            // find temp path for CPU
            for (String strPath : zonePathFormats) {
                for (int i = 0; i < maxZoneIndex; i++) {
                    String path = String.format(strPath, i);
                    String typePath = path + "/type";
                    // Zones without a type file are skipped. A type file that cannot be read, or
                    // has no line so toLowerCase throws, is logged, and the scan moves on to the
                    // next index.
                    if (new File(typePath).exists()) {
                        try {
                            RandomAccessFile raf = new RandomAccessFile(typePath, "r");
                            String tempType = raf.readLine();
                            raf.close();
                            if (tempType.toLowerCase().startsWith("cpu") || tempType.toLowerCase().startsWith("tsens_tz_sensor")) {
                                this.tempPath.set(path + "/temp");
                                return;
                            }
                        } catch (Exception ignored) {
                            StatsLogger.log(tag, "CPU Temperature Exception Detail:" + ignored.toString());

                        }
                    }
                }
            }
            // find temp path for SoC
            for (String strPath : zonePathFormats) {
                for (int i = 0; i < maxZoneIndex; i++) {
                    String path = String.format(strPath, i);
                    String typePath = path + "/type";
                    if (new File(typePath).exists()) {
                        try {
                            RandomAccessFile raf = new RandomAccessFile(typePath, "r");
                            String tempType = raf.readLine();
                            raf.close();
                            if (tempType.toLowerCase().startsWith("soc")) {
                                this.tempPath.set(path + "/temp");
                                return;
                            }
                        } catch (Exception ignored) {
                            StatsLogger.log(tag, "CPU Temperature Exception Detail:" + ignored.toString());

                        }
                    }
                }
            }
        } catch (Exception ex) {
            StatsLogger.log(tag, ex.getMessage());
        } finally {
            // Logged on every exit, including the early returns after a match.
            StatsLogger.log(tag, "Finally, CPU Temperature Path: " + this.tempPath);
        }
    }

    public int getThermalStatus() {
        return this.thermalStatus;
    }

    public void refresh() {
        try {
            // Passing a null receiver returns the current sticky battery intent without
            // registering anything. If that intent is null and battery temperature is enabled, the
            // next line throws, and the CPU and thermal readings are skipped for this call.
            this.batteryIntent = context.getApplicationContext().registerReceiver(null, this.batteryFilter);
            if (isMetricEnabled(TemperatureMetric.BATTERY_TEMPERATURE)) {
                int intTemp = this.batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                // The extra is in tenths of a degree Celsius: 315 becomes 31.5, and a missing
                // extra becomes -0.1.
                this.batteryTemp = intTemp / 10f;
            }

            if (isMetricEnabled(TemperatureMetric.CPU_TEMPERATURE))
                this.cpuTemp = this.readCpuTemp();

            if (this.powerManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Platform status values start at 0, so adding 1 leaves 0 to mean no reading,
                    // which is what remains below API 29 or without a PowerManager.
                    this.thermalStatus = this.powerManager.getCurrentThermalStatus() + 1;
                }
            }
        } catch (Exception e) {
            StatsLogger.log(tag, "Cannot get battery temperature");
        }
    }
}
