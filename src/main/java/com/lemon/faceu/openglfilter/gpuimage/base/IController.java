package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * What the camera's renderer drives on the effect filter it holds: its life on the GL thread,
 * output size, phone direction and scene, besides the strength of a FilterController.
 */
public interface IController extends FilterController {
    void onOutputSizeChanged(int width, int height);

    void onPhoneDirection(int direction);

    void onSceneUpdated(String newStatus);

    void releaseNoGLESRes();

    boolean isInitialized();

    void destroy();

    void pause();

    void resume();

    void init();
}
