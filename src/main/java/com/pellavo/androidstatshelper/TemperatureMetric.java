/*
 * The temperature figures a helper can be asked to read.
 */
package com.pellavo.androidstatshelper;

public enum TemperatureMetric {
    BATTERY_TEMPERATURE, CPU_TEMPERATURE
}
