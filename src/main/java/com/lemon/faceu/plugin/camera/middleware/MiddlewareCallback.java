package com.lemon.faceu.plugin.camera.middleware;

import com.lm.camerabase.detect.FaceDetectResult;

/**
 * What the frame renderer hands on to the middleware: output size, phone direction, face results,
 * scene and the render lifecycle.
 */
public interface MiddlewareCallback {
    void onOutputSizeChanged(int width, int height);

    void onPhoneDirection(int orientation);

    void setCvResult(FaceDetectResult result, int width, int height);

    void onSceneUpdated(String scene);

    void releaseNoGLESRes();

    void destroy();

    void pause();

    void resume();
}
