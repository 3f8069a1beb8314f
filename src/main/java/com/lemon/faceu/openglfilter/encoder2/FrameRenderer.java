package com.lemon.faceu.openglfilter.encoder2;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.view.Surface;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.surface.EglCore;
import com.lemon.faceu.openglfilter.surface.WindowSurface;
import com.lemon.faceu.sdk.utils.Logger2;

import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

/**
 * Draws the camera's frames through a filter onto an encoder's input surface. The encoder surface
 * gets its own EGL context shared with the GL thread's one, so the frame's texture can be drawn
 * there; the GL thread's surface and context are made current again afterwards.
 * Frames are drawn only while recording and once the encoder surface is known.
 */
public class FrameRenderer {
    private static final String TAG = "FrameRenderer";

    private BaseFilter filter;
    private BaseFilter pendingFilter;
    private volatile boolean recording;
    private volatile Surface encoderSurface;
    private EglCore eglCore;
    private WindowSurface windowSurface;
    private int outputWidth;
    private int outputHeight;

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public synchronized void setFilter(BaseFilter filter) {
        pendingFilter = filter;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setEncoderSurface(Surface surface) {
        encoderSurface = surface;
    }

    /**
     * Runs on the GL thread that owns textureId. The returned semaphore holds one permit once the
     * frame is handed to the encoder (or dropped).
     */
    public Semaphore renderFrame(int textureId, long timestampNs, FloatBuffer cubeBuffer,
                                 FloatBuffer textureBuffer) {
        Semaphore done = new Semaphore(0);
        if (!recording || encoderSurface == null) {
            releaseSurface();
            done.release();
            return done;
        }

        android.opengl.EGLDisplay display = EGL14.eglGetCurrentDisplay();
        android.opengl.EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        android.opengl.EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        android.opengl.EGLContext context = EGL14.eglGetCurrentContext();

        if (windowSurface == null) {
            eglCore = new EglCore(context, EglCore.FLAG_RECORDABLE);
            windowSurface = new WindowSurface(eglCore, encoderSurface, false);
        }
        windowSurface.makeCurrent();

        synchronized (this) {
            if (pendingFilter != filter) {
                if (filter != null) {
                    filter.destroy();
                }
                filter = pendingFilter;
                if (filter != null) {
                    filter.init();
                    filter.onOutputSizeChanged(outputWidth, outputHeight);
                }
            }
        }
        if (filter == null) {
            filter = new BaseFilter();
            pendingFilter = filter;
            filter.init();
            filter.onOutputSizeChanged(outputWidth, outputHeight);
        }

        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        filter.draw(textureId, cubeBuffer, textureBuffer);
        windowSurface.setPresentationTime(timestampNs);
        windowSurface.swapBuffers();
        Logger2.d(TAG, "frame sent to encoder, ts: " + timestampNs);

        if (display != null && context != null) {
            EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
        }
        done.release();
        return done;
    }

    private void releaseSurface() {
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }
}
