package com.lemon.faceu.plugin.camera.middleware;

import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lm.fucamera.filter2.FrameRender;

/**
 * The face model of an effect run by the effect engine: the panels set its model and level like
 * any FaceModelFilter, and the renderer that draws the effect is kept with it.
 */
public class FilterIntensityAdapter extends FaceModelFilter {
    private FrameRender effectListener;

    public void setEffectListener(FrameRender effectListener) {
        this.effectListener = effectListener;
    }
}
