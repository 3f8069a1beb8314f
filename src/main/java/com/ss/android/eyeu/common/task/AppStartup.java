package com.ss.android.eyeu.common.task;

import android.os.SystemClock;

/**
 * Marks when the application process started (the application's constructor calls init), so
 * later steps can tell how long the start took.
 */
public class AppStartup {

    private static long startTime;

    public static void init() {
        if (startTime == 0) {
            startTime = SystemClock.uptimeMillis();
        }
    }
}
