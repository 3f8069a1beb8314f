package com.lemon.faceu.openglfilter.surface;

import android.view.Surface;

/**
 * EGL window surface.
 * <p>
 * It's good practice to explicitly release() the surface, preferably from a "finally" block.
 */
public class WindowSurface extends EglSurfaceBase {
    /**
     * Kept after construction so updateEglCore can attach a new EGL surface to the same native
     * window.
     */
    private Surface mSurface;
    private boolean mReleaseSurface;

    /**
     * Associates an EGL surface with the native window surface.
     * <p>
     * Set releaseSurface to true if you want the Surface to be released when release() is called.
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    /**
     * Releases any resources associated with the EGL surface (and, if configured to do so,
     * with the Surface as well).
     */
    public void release() {
        releaseEglSurface();
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            // Nulling the reference makes a second release() skip the native Surface, and makes
            // later updateEglCore calls throw.
            mSurface = null;
        }
    }

    /**
     * Only valid before release(), while the Surface is still held. The previous EGL surface is
     * not released here, so the caller handles that.
     */
    public void updateEglCore(EglCore eglCore) {
        if (mSurface == null) throw new RuntimeException("not yet implemented for SurfaceTexture");
        this.mEglCore = eglCore;
        createWindowSurface(mSurface);
    }
}
