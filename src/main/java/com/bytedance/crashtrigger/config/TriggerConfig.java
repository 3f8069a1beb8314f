package com.bytedance.crashtrigger.config;

/**
 * Global trigger settings. 50 * 1000 gives a 50,000 ms ANR sleep.
 */
public class TriggerConfig {
    // sleep duration in milliseconds used to trigger ANRs
    public static int timeoutMs = 50 * 1000;

    public static int maxCount = 60;

}
