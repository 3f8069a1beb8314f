package com.ss.android.eyeu.chat.magic;

import android.view.animation.Interpolator;

/**
 * The magic chat list's slide: fast at first, easing into place (cubic ease-out).
 */
public class MagicInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest;
    }
}
