/*
 * Stores device screen-cutout and selfie-flip settings that ConfigInjector fills through annotated
 * private fields, which it makes accessible. Only the flip and rotation flags have getters here,
 * and reset() restores every default.
 */
package com.lemon.faceu.compatibility;

public class ConcaveConfig extends ConfigInjector {
    /**
     * 是否有刘海屏
     */
    @SvrDeviceInfo.ConfigHandler(key = "hasconcave")
    private boolean hasConcave;

    /**
     * 刘海屏高度 (像素值)
     */
    @SvrDeviceInfo.ConfigHandler(key = "concaveheight")
    private int concaveHeight;

    /**
     * 是否是前置翻转
     */
    @SvrDeviceInfo.ConfigHandler(key = "flipSelfie")
    private boolean flipSelfie;

    @SvrDeviceInfo.ConfigHandler(key = "orientationRotate")
    private boolean orientationRotate = true;

    public boolean supportOrientationRotate() {
        return orientationRotate;
    }

    public boolean isFlipSelfie() {
        return flipSelfie;
    }

    /**
     * Sets all four fields to their defaults at construction.
     */
    public ConcaveConfig() {
        reset();
    }

    /**
     * Uses the same values as the field initializers, so calling it on a live object undoes any
     * injected values.
     */
    public void reset() {
        hasConcave = false;
        concaveHeight = 0;
        flipSelfie = false;
        orientationRotate = true;
    }
}
