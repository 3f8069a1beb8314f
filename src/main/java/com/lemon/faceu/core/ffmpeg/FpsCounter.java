/*
 * Measures average encode speed. Each markStart/markFrame pair adds one frame's elapsed
 * milliseconds, and after targetFrameCount frames fps becomes frames*1000/total, truncated to two
 * decimals; 30 frames in 600 ms gives 50.0. fps is 0 before the first window completes and keeps
 * its last value in between.
 */
package com.lemon.faceu.core.ffmpeg;

import android.os.SystemClock;

public final class FpsCounter {

    private int targetFrameCount = 0;

    private int frameCount = 0;

    private float fps = 0.0f;

    private long startTime = 0;

    private long mTotalDuration = 0;

    public FpsCounter(int targetFrameCount) {
        this.targetFrameCount = targetFrameCount;
    }


    public float getFps() {
        return fps;
    }


    public void markStart() {
        startTime = SystemClock.elapsedRealtime();
    }


    public void markFrame() {
        if (frameCount < targetFrameCount) {
            frameCount += 1;
            mTotalDuration += (SystemClock.elapsedRealtime() - startTime);
        }
        if (frameCount >= targetFrameCount) {
            fps = frameCount * 1000.0f / mTotalDuration;
            fps = (int) (fps * 100.0f) / 100.0f;
            frameCount = 0;
            startTime = 0;
            mTotalDuration = 0;
        }
    }

}
