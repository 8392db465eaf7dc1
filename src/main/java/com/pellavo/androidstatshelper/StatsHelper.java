/*
 * Base of the stats helpers: keeps which metrics this helper reads. Every metric starts off; the
 * engine switches on the ones it wants before calling refresh().
 */
package com.pellavo.androidstatshelper;

import java.util.HashSet;
import java.util.Set;

public abstract class StatsHelper {
    private final Set<Enum<?>> enabledMetrics = new HashSet<>();

    public void setMetricEnabled(Enum<?> metric, boolean enabled) {
        if (enabled) {
            enabledMetrics.add(metric);
        } else {
            enabledMetrics.remove(metric);
        }
    }

    protected boolean isMetricEnabled(Enum<?> metric) {
        return enabledMetrics.contains(metric);
    }

    public abstract void refresh();
}
