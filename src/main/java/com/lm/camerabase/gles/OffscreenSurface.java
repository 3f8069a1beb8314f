package com.lm.camerabase.gles;

/**
 * A pbuffer surface of the given size, only there to make an EglCore current.
 */
public class OffscreenSurface {
    private final EglCore eglCore;
    private Object eglSurface;

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public void release() {
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
    }
}
