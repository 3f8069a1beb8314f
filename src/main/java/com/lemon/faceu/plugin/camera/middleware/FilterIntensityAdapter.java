package com.lemon.faceu.plugin.camera.middleware;

import com.lm.fucamera.filter2.FrameRender;

/**
 * Hands filter intensity changes on to the renderer that draws the effects.
 */
public class FilterIntensityAdapter {
    private FrameRender effectListener;

    public void setEffectListener(FrameRender effectListener) {
        this.effectListener = effectListener;
    }
}
