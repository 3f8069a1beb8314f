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

    /** When each named monitor was started (ms). */
    private static final HashMap<String, Long> sStartTimes = new HashMap<>();

    public static void startMonitor(String name) {
        sStartTimes.put(name, System.currentTimeMillis());
    }

    public abstract HashMap<String, Object> collectMetrics() throws Exception;
}
