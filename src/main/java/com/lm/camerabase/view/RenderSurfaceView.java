package com.lm.camerabase.view;

import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * The GL surface the camera picture is drawn on, as the render core drives it.
 */
public interface RenderSurfaceView {
    View getView();

    void setEGLContextClientVersion(int version);

    void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize,
                             int stencilSize);

    void setRenderer(GLSurfaceView.Renderer renderer);

    void setRenderMode(int renderMode);

    void requestRender();

    void queueEvent(Runnable event);

    void setOnSwapListener(OnSwapListener listener);

    void setFixedSize(int width, int height);
}
