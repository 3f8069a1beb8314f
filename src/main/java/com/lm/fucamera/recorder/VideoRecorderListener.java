/*
 * Callbacks a video recorder implements: output size, start, a per-frame framebuffer returning a
 * Semaphore, stop and release.
 */
package com.lm.fucamera.recorder;

import java.util.concurrent.Semaphore;

public interface VideoRecorderListener {

    void onOutputSizeChanged(int width, int height);

    void startRecord();

    Semaphore onFrameAvailable(int frameBufferName, long timestamp, boolean isFront);

    void stopRecord();

    void release();
}
