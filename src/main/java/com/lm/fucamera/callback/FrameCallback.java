package com.lm.fucamera.callback;

/**
 * Told after each frame was drawn, with its timestamp.
 */
public interface FrameCallback {
    void onFrameDrawn(long timestampNs);
}
