/*
 * Declares a final class with no fields or methods.
 */
package com.pellavo.androidstatshelper;

public final class EmptyStatsHolder {
}
