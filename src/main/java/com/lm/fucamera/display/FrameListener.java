package com.lm.fucamera.display;

import android.opengl.GLSurfaceView;

/**
 * Hooks of the GL thread around the render core's own drawing, and the recording state.
 */
public interface FrameListener extends GLSurfaceView.Renderer {
    void onRecordingStart();

    void onRecordingStop();

    void onDestroy();
}
