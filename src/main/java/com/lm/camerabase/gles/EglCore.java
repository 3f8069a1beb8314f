package com.lm.camerabase.gles;

/**
 * An EGL display and context, made current on the calling thread with a surface of its own
 * (see OffscreenSurface). EglCore14 uses android.opengl.EGL14, EglCore10 the older EGL10.
 */
public abstract class EglCore {

    public abstract Object createOffscreenSurface(int width, int height);

    public abstract void makeCurrent(Object eglSurface);

    public abstract void releaseSurface(Object eglSurface);

    public abstract void release();
}
