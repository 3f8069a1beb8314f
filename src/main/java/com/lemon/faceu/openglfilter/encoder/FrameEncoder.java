/*
 * Contract for a reader that takes GL textures with timestamps and hands their pixels, as a
 * ByteBuffer with width, stride and height, to a FrameListener.
 */
package com.lemon.faceu.openglfilter.encoder;

import android.opengl.EGLContext;

import com.lm.camerabase.common.Rotation;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public interface FrameEncoder {

    public interface FrameListener {
        public void onFrameAvailable2(long timestamp, ByteBuffer mPixelBuf, int readWidth, int readStride, int readHeight, Rotation rotation);
    }

    public void startRecording2(EGLContext context, int width, int height);

    public void stopRecording();

    public void setFrameListener(FrameListener frameListener);

    /**
     * Returns a semaphore the caller can wait on for that texture, or null.
     */
    public Semaphore requestFrame(int texture, long timestamp, boolean flipped);

    public void flushPendingFrames();
}
