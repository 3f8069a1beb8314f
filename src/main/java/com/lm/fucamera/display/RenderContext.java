package com.lm.fucamera.display;

import android.graphics.Point;

import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.utils.viewport.ViewportSize;
import com.lm.fucamera.filter2.FrameRender;

/**
 * Draws the camera texture through the active frame render onto the surface given by T.
 */
public interface RenderContext<T extends ProcessorConfig> {
    void init();

    void setSurface(T surface);

    T getSurface();

    void setSurfaceSize(int width, int height);

    void setFrameRender(FrameRender render);

    void setFaceMode(int mode);

    boolean draw(int texture, int rotationMode, FaceDetectResult result);

    FrameRender getActiveFrameRender();

    void queueEvent(Runnable event);

    void requestRender();

    void requestRenderOnSurface();

    void pause();

    void resume();

    void release();

    Point getSurfaceSize();

    ViewportSize getViewport();

    /**
     * Gets the picture a capture produced and the faces found in it.
     */
    interface OnCaptureListener {
        void onCaptured(CapturedBitmap bitmap, FaceDetectResult faceDetectResult);
    }
}
