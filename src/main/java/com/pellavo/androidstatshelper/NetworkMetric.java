/*
 * The network figures a helper can be asked to read.
 */
package com.pellavo.androidstatshelper;

public enum NetworkMetric {
    TX_BYTES, RX_BYTES
}
