package com.lm.fucamera.pixels;

/**
 * Called with the framebuffer id that should be rendered into before its pixels are read.
 */
public interface FboBoundListener {
    /**
     * capture() calls this just before glFinish and the pixel read.
     */
    void onFboBound(int fboId);
}
