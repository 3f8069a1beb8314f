package com.lm.camerabase.app;

/**
 * Counters of the render core: frames drawn and the settings they were drawn with.
 */
public class RenderStats {
    private volatile boolean beautyOptEnabled;
    private volatile long frameCount;

    public void setBeautyOptEnabled(boolean enabled) {
        beautyOptEnabled = enabled;
    }

    public boolean isBeautyOptEnabled() {
        return beautyOptEnabled;
    }

    public void onFrameDrawn() {
        frameCount++;
    }

    public long getFrameCount() {
        return frameCount;
    }
}
