/*
 * Reports whether a call comes too soon after the last accepted call, using one clock value shared
 * by all callers through static state.
 */
package com.lm.components.utils;

import android.os.SystemClock;

/**
 * 频率检查器，短时间内的重复调用视为过于频繁
 */

public class RateLimiter {
    private static long lastCheckTime;
    private static long intervalMs = 800;

    /**
     * timeGap内是否有连续调用
     * <p>
     * 在 timeGap 内的调用全部认为是frequently, true
     *
     * @param timeGap 时间间隔
     * @return 当 true 时调用过于频繁，不应响应
     */
    public static boolean isRateLimited(long timeGap) {
        long now = SystemClock.elapsedRealtime();
        long entry = now - lastCheckTime;
        // With timeGap 800 and a call accepted at 1000, a call at 1500 is limited and leaves the
        // mark unchanged; a call at 1900 is accepted and moves the mark to 1900.
        if (entry > timeGap) {
            lastCheckTime = now;
            return false;
        } else if (now - lastCheckTime < 0) {
            lastCheckTime = 0;
        }
        return true;
    }


    public static boolean isRateLimitedNow() {
        return isRateLimited(intervalMs);
    }
}
