/*
 * Collects memory and storage figures for the current process and the device. Device RAM comes
 * from /proc/meminfo, with ActivityManager.MemoryInfo as a fallback, and storage comes from StatFs
 * on the data directory. Per-process figures are read in refresh() and kept in fields that the
 * getters return unchanged. Which figures refresh() reads depends on isMetricEnabled from
 * StatsHelper. A refresh that throws is swallowed, so any fields it had not yet reached keep their
 * earlier values.
 */
package com.pellavo.androidstatshelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MemoryHelper extends StatsHelper {
    /**
     * Process id taken once in the constructor; refresh() only ever asks for memory of this one
     * process.
     */
    int pid;
    private Context context;
    ActivityManager activityManager;
    private File dataDir;
    private File memInfoFile;
    private boolean initialized;
    private final String tag = "[Info] MemoryHelper";

    /**
     * A single output object reused by both RAM fallbacks; each getMemoryInfo call overwrites what
     * the last one left.
     */
    ActivityManager.MemoryInfo memoryInfo;
    /**
     * Holds the array that XDPerfBridge.GetMemInfo is given on API 29 and above; its values
     * persist between refreshes.
     */
    private MemoryStats stats = new MemoryStats();

    /**
     * Results cached by refresh(); each stays 0 until its metric is enabled and a refresh reaches
     * it.
     */
    long privateMemory = 0;
    long pss = 0;
    long graphics = 0;
    int javaHeap = 0;
    long swappablePss = 0;

    /**
     * The ActivityManager is fetched through the application context, and the data directory and
     * pid are fixed here, so later calls need no setup step.
     */
    public MemoryHelper(Context context) {
        super();
        this.memoryInfo = new ActivityManager.MemoryInfo();
        this.context = context;
        this.activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        this.dataDir = Environment.getDataDirectory();
        this.initialized = false;
        this.pid = android.os.Process.myPid();
    }

    /**
     * @param total true to read the first line of /proc/meminfo, false to read the third
     * @return the value of that line in kB, or -1 if it could not be read
     */
    private long readMemInfo(Boolean total) {
        // The loop reads i lines and keeps only the last, so i picks the line that is parsed: 1
        // gives the first line, 3 the third.
        int i = total ? 1 : 3;

        RandomAccessFile randomAccessFile = null;
        String currentLine = null;

        try {
            // The file is opened fresh on every call so each read sees current values, and the
            // finally block closes it whether reading succeeded or failed.
            randomAccessFile = new RandomAccessFile("/proc/meminfo", "r");

            for (int j = 0; j < i; j++) {
                currentLine = randomAccessFile.readLine();
            }
            // A line that parseMemValue cannot cut up throws an unchecked exception that is not
            // caught here, so it reaches the public getter's catch instead of becoming -1.
            return parseMemValue(currentLine);
        } catch (IOException ex) {
            StatsLogger.log(tag, "Error while reading memory info");
        } finally {
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException ex) {
                StatsLogger.log(tag, "Error closing RandomAccessFile");
            }
        }
        // Reached only after an IOException, so -1 means the file could not be opened or read.
        return -1;
    }

    /**
     * @param currentLine a line such as "MemFree:         0 kB"
     * @return the number in that line, or -1 for a null line
     */
    private long parseMemValue(String currentLine) {
        // A file with fewer lines than requested leaves currentLine null from readLine, which maps
        // to -1 here.
        if (currentLine == null) {
            return -1;
        }
        currentLine = currentLine.trim();
        // Keep only the number between ':' and the unit, such as "0".
        currentLine = currentLine.substring(currentLine.indexOf(":") + 1, currentLine.lastIndexOf(" ")).trim();

        // A line with no space after the colon makes substring throw, and a non-numeric value
        // makes parseLong throw; both propagate out of readMemInfo.
        return Long.parseLong(currentLine);
    }

    /**
     * Divides the third /proc/meminfo value by 1024, so 3145728 kB gives 3072. Only a -1 from
     * readMemInfo leads to ActivityManager, whose availMem is also divided by 1024. A parse
     * exception skips that fallback and, like an ActivityManager failure, ends in the catch, which
     * returns -1.
     */
    public long getAvailableRam() {
        long ram = -1;
        try {
            // Try with /proc/meminfo
            ram = readMemInfo(false);
            if (ram != -1) {
                return ram / 1024;
            }
            // If not working try with ActivityManager.
            this.activityManager.getMemoryInfo(this.memoryInfo);
            return (memoryInfo.availMem / 1024);
        } catch (Exception ex) {
            StatsLogger.log(tag, "GetAvailableRam_: Can not get ram available space from ActivityManager.MemoryInfo with Error:" + ex.getMessage());
        }
        return ram;
    }

    public long getJavaHeap() {
        return javaHeap;
    }

    public long getPss() {
        return pss;
    }

    public long getGraphics() {
        return graphics;
    }

    public long getSwappablePss() {
        return swappablePss;
    }

    public long getPrivateMemory() {
        return privateMemory;
    }

    /**
     * Free space in MiB: block size times available blocks gives bytes, divided by 1024 twice.
     * Example: 4096-byte blocks and 262144 free blocks give 1073741824 bytes, so 1024.0. Any
     * StatFs failure is logged and -1 returned.
     */
    public float getInternalAvailableStorage() {
        float availableStorage = -1;
        try {
            StatFs statFs = new StatFs(this.dataDir.getAbsolutePath());
            long availableBlocks;
            long blockSize;

            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
            availableStorage = (((float) (blockSize * availableBlocks) / 1024f) / 1024);

        } catch (Exception ex) {
            StatsLogger.log(tag, "GetInternalAvailableStorage_: Can not get internal available space from" + this.dataDir + " with Error:" + ex.getMessage());
        }
        return availableStorage;
    }

    /**
     * Same computation over the total block count, giving the partition size in MiB, or -1 after a
     * logged failure.
     */
    public float getInternalTotalStorage() {
        float totalStorage = -1;
        try {
            StatFs statFs = new StatFs(this.dataDir.getAbsolutePath());
            long blockSize;
            long totalBlocks;

            blockSize = statFs.getBlockSizeLong();
            totalBlocks = statFs.getBlockCountLong();
            totalStorage = (((float) (blockSize * totalBlocks) / 1024f) / 1024f);

        } catch (Exception ex) {
            StatsLogger.log(tag, "GetInternalTotalStorage_: Can not get internal total space from" + this.dataDir + " with Error:" + ex.getMessage());
        }
        return totalStorage;
    }

    public int getPid() {
        return this.pid;
    }

    public long getReservedMemory() {

        return 0;
    }

    /**
     * The kB value is divided by 1024 as a long, so the fraction is dropped before the float
     * return: 8000000 kB gives 7812.0. The ActivityManager fallback divides totalMem by 1024f and
     * keeps the fraction.
     */
    public float getTotalRam() {
        float totalRam = -1;
        try {
            long totalRamLong = readMemInfo(true);
            if (totalRamLong != -1) {
                return totalRamLong / 1024;
            }
            this.activityManager.getMemoryInfo(this.memoryInfo);
            totalRam = this.memoryInfo.totalMem / 1024f;

        } catch (Exception ex) {
            StatsLogger.log(tag, "GetTotalRam_: Can not get ram total space from ActivityManager.MemoryInfo with Error:" + ex.getMessage());
        }
        return totalRam;
    }

    /**
     * Queries the process only when at least one of the five process metrics is enabled; disabled
     * metrics keep their old values. Any exception, such as a null summary stat passed to
     * parseLong, is swallowed and ends the refresh.
     */
    public void refresh() {

        try {
            if (isMetricEnabled(MemoryMetric.PRIVATE_MEMORY) || isMetricEnabled(MemoryMetric.PSS) || isMetricEnabled(MemoryMetric.GRAPHICS) || isMetricEnabled(MemoryMetric.SWAPPABLE_PSS) || isMetricEnabled(MemoryMetric.JAVA_HEAP)) {
                Debug.MemoryInfo[] infos = this.activityManager.getProcessMemoryInfo(new int[]{pid});

                // An empty result returns early with every cached value unchanged.
                if (infos.length <= 0) {
                    StatsLogger.log(tag, "activityManager.getProcessMemoryInfo(int[]): infos.length <= 0");
                    return;
                }

                if (isMetricEnabled(MemoryMetric.PRIVATE_MEMORY) || isMetricEnabled(MemoryMetric.PSS)) {
                    // The graphics field is written only on this branch, so it changes only when
                    // PRIVATE_MEMORY or PSS is enabled on API 29 and above; enabling GRAPHICS
                    // alone never updates it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Native counters, corrected by the graphics memory reported for the process
                        XDPerfBridge.GetMemInfo(this.stats.values);
                        long graphicsValue = Long.parseLong(infos[0].getMemoryStat("summary.graphics"));
                        // Each figure is a native slot plus the summary.graphics stat minus slot
                        // 4. Example: slot 1 = 200000, graphics = 30000 and slot 4 = 10000 give
                        // pss 220000. If slot 0 is not positive, all three keep their previous
                        // values.
                        if (this.stats.getSlot0() > 0) {
                            graphics = this.stats.getSlot0() + graphicsValue - this.stats.getSlot4();
                            pss = this.stats.getSlot1() + graphicsValue - this.stats.getSlot4();
                            privateMemory = this.stats.getSlot2() + graphicsValue - this.stats.getSlot4();
                        }
                    } else {
                        // Before API 29, private memory is dirty plus clean private pages, so
                        // 50000 + 8000 gives 58000; pss is taken as reported.
                        privateMemory = infos[0].getTotalPrivateDirty() + infos[0].getTotalPrivateClean();
                        pss = infos[0].getTotalPss();
                    }
                }

                if (isMetricEnabled(MemoryMetric.JAVA_HEAP)) {
                    String strJavaHeap = infos[0].getMemoryStat("summary.java-heap");
                    // A missing java-heap stat resets the heap to 0 instead of keeping the last
                    // value. A non-numeric one throws and ends the refresh, so swappablePss is not
                    // updated on that call.
                    if (strJavaHeap != null) {
                        javaHeap = Integer.parseInt(strJavaHeap);
                    } else {
                        javaHeap = 0;
                    }
                }

                if (isMetricEnabled(MemoryMetric.SWAPPABLE_PSS)) {
                    swappablePss = infos[0].getTotalSwappablePss();
                }
            }
        } catch (Exception e) {
            return; // ignore
        }

    }

    /**
     * Thin wrapper over a five-element array that the native call fills; the SLOT constants are
     * its indices, and each getter returns one element.
     */
    class MemoryStats {
        long values[] = new long[5];

        public static final int SLOT_0 = 0;
        public static final int SLOT_1 = 1;
        public static final int SLOT_2 = 2;
        public static final int SLOT_3 = 3;
        public static final int SLOT_4 = 4;

        public long getSlot0() {
            return values[SLOT_0];
        }

        public long getSlot1() {
            return values[SLOT_1];
        }

        public long getSlot2() {
            return values[SLOT_2];
        }

        public long getSlot3() {
            return values[SLOT_3];
        }

        public long getSlot4() {
            return values[SLOT_4];
        }

    }
}
