/*
 * Reports the bytes sent and received under this app's uid, cached by refresh() for whichever
 * metrics are enabled.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.net.TrafficStats;

public class NetworkHelper extends StatsHelper {
    private int uid;
    private long txBytes, rxBytes;
    private final String tag = "[Info] NetworkHelper";

    public NetworkHelper(Context ctx) {
        super();
        this.uid = android.os.Process.myUid();
    }

    /**
     * Zeroes both counters; the next refresh overwrites them with cumulative totals again.
     */
    public void reset() {
        this.txBytes = 0;
        this.rxBytes = 0;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }

    /**
     * TrafficStats gives cumulative totals for the uid, not amounts since the last refresh; a
     * disabled metric keeps its previous value.
     */
    public void refresh() {
        try {
            if (isMetricEnabled(NetworkMetric.TX_BYTES))
                this.txBytes = TrafficStats.getUidTxBytes(this.uid);
            if (isMetricEnabled(NetworkMetric.RX_BYTES))
                this.rxBytes = TrafficStats.getUidRxBytes(this.uid);
        } catch (Exception e) {
            StatsLogger.e(tag, "Exception occurred when fetching network stats.");
            e.printStackTrace();
        }
    }

}
