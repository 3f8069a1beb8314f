package com.lemon.faceu.performance;

import java.util.HashMap;

/**
 * A monitor collects a set of metrics; the app's host (set by init) reports them.
 */
public abstract class PerformanceMonitor {

    private static PerformanceHost sHost;

    public static void init(PerformanceHost host) {
        sHost = host;
    }

    public abstract HashMap<String, Object> collectMetrics() throws Exception;
}
