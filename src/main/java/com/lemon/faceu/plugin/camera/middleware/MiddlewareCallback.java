package com.lemon.faceu.plugin.camera.middleware;

import com.lm.camerabase.detect.FaceDetectResult;

/**
 * What the camera's frame renderer hands on to the old filter pipeline (EffectTranslator): size,
 * phone direction, face results, scene and its life.
 */
public interface MiddlewareCallback {
    void onOutputSizeChanged(int width, int height);

    void onPhoneDirection(int direction);

    void setCvResult(FaceDetectResult cvResult, int processWidth, int processHeight);

    void onSceneUpdated(String scene);

    void releaseNoGLESRes();

    void destroy();

    void pause();

    void resume();
}
