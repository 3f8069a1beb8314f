/*
 * Reports no metrics: collectMetrics returns null on every call.
 */
package com.lemon.faceu.performance;

import java.util.HashMap;

public class NoOpMonitorC extends PerformanceMonitor{

    @Override
    public HashMap<String, Object> collectMetrics() throws Exception {
        return null;
    }
}
