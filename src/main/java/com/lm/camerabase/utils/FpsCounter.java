/*
 * Measures start-to-stop intervals on the elapsed-realtime clock, in milliseconds; stop returns
 * each interval and, every 60 samples, logs their mean under the tag and resets.
 */
package com.lm.camerabase.utils;

import android.os.SystemClock;

public class FpsCounter {
    String tag;
    long startTime;
    long totalElapsed;
    long sampleCount;

    public FpsCounter(String tag) {
        this.tag = tag;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public long stop() {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        totalElapsed += elapsed;
        sampleCount++;

        if (sampleCount >= 60) {
            // Float division: 60 samples totalling 1000 log 16.666666.
            LogUtils.i(tag, "" + totalElapsed * 1.0f / sampleCount);
            totalElapsed = 0;
            sampleCount = 0;
        }

        return elapsed;
    }
}
