package com.lm.components.utils;

import java.util.concurrent.TimeUnit;

public class TimeUtils {
    /** The range that a recorded time stays recent in: one day. */
    private static final long RANGE_MS = TimeUnit.DAYS.toMillis(1);

    /**
     * Whether targetTime lies within one day before currentTime.
     */
    public static boolean isWithinRange(long targetTime, long currentTime) {
        return targetTime <= currentTime && currentTime - targetTime < RANGE_MS;
    }
}
