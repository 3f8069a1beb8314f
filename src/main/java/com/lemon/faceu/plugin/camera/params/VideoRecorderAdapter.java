/*
 * Ties the camera library's recording lifecycle to one recorder fixed at construction. Start,
 * stop, size changes, release and per-frame calls each go to the recorder method of the same name
 * with the same arguments.
 */
package com.lemon.faceu.plugin.camera.params;

import com.lemon.faceu.openglfilter.movie.IVideoRecorder;
import com.lm.fucamera.recorder.VideoRecorderListener;

import java.util.concurrent.Semaphore;

/**
 * Forwards recorder callbacks to an {@link IVideoRecorder}.
 */
public class VideoRecorderAdapter implements VideoRecorderListener {
    /**
     * Not checked for null, so a null recorder fails with a NullPointerException on the first
     * forwarded call.
     */
    private final IVideoRecorder recorder;

    public VideoRecorderAdapter(IVideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void startRecord() {
        recorder.startRecord();
    }

    @Override
    public void stopRecord() {
        recorder.stopRecord();
    }

    @Override
    public Semaphore onFrameAvailable(int textureId, long timestamp, boolean isRgb) {
        // Whatever Semaphore the recorder returns, including null, goes back to the caller
        // unchanged.
        return recorder.onFrameAvailable(textureId, timestamp, isRgb);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        recorder.onOutputSizeChanged(width, height);
    }

    @Override
    public void release() {
        recorder.release();
    }
}
