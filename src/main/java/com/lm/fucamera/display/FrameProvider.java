package com.lm.fucamera.display;

/**
 * The camera frames' provider side: a preview callback gets the raw frames.
 */
public interface FrameProvider {
    interface PreviewFrameCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }
}
