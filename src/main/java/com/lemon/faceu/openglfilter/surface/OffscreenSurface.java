package com.lemon.faceu.openglfilter.surface;

/**
 * Off-screen EGL surface.
 * <p>
 * It's good practice to explicitly release() the surface, preferably from a "finally" block.
 */
public class OffscreenSurface extends EglSurfaceBase {

    /**
     * The size is kept so updateEglCore can recreate the surface at the same dimensions.
     */
    int mWidth;
    int mHeight;

    /**
     * Creates an off-screen surface with the specified width and height.
     */
    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
        mWidth = width;
        mHeight = height;
    }

    /**
     * Releases any resources associated with the surface.
     */
    public void release() {
        releaseEglSurface();
    }

    /**
     * Drops the EGL surface made with the old core, then builds a new one of the stored size on
     * the new core.
     */
    public void updateEglCore(EglCore eglCore) {
        release();
        this.mEglCore = eglCore;
        createOffscreenSurface(mWidth, mHeight);
    }
}
