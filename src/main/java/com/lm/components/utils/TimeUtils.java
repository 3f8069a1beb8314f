package com.lm.components.utils;

/**
 * Time rules shared by the caches that remember when something was last shown or clicked.
 */
public final class TimeUtils {
    /** The range a remembered time counts as recent: one day. */
    public static final long RANGE_MS = 24L * 60 * 60 * 1000;

    private TimeUtils() {
    }

    /**
     * Whether {@code targetTime} lies within the range before {@code currentTime}.
     */
    public static boolean isWithinRange(long targetTime, long currentTime) {
        return targetTime <= currentTime && currentTime - targetTime < RANGE_MS;
    }
}
