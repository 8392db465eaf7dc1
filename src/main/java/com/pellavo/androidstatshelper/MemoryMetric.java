/*
 * The memory figures a helper can be asked to read.
 */
package com.pellavo.androidstatshelper;

public enum MemoryMetric {
    PRIVATE_MEMORY, PSS, GRAPHICS, SWAPPABLE_PSS, JAVA_HEAP
}
