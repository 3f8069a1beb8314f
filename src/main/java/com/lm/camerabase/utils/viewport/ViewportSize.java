package com.lm.camerabase.utils.viewport;

/**
 * The size of the GL viewport.
 */
public class ViewportSize {
    public int width;
    public int height;
}
