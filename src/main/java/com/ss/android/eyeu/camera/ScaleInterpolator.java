package com.ss.android.eyeu.camera;

import android.view.animation.Interpolator;

/** Eases out: fast at the start of the press or focus scale, slowing to its end. */
public class ScaleInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1 - (1 - input) * (1 - input);
    }
}
