package com.ss.android.eyeu.video.anim;

import android.view.animation.Interpolator;

/**
 * A spring: overshoots the end value, then settles on it in damped swings.
 */
public class SpringInterpolator implements Interpolator {

    private static final float FACTOR = 0.4f;

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - FACTOR / 4) * (2 * Math.PI) / FACTOR) + 1);
    }
}
