/*
 * Maps animation progress from 0 to 1 through four parabolic arcs scaled by 7.5625 (2.75 squared),
 * so the curve reaches 1 at 1/2.75 and then dips and returns three times; an input of 1 gives
 * 0.015625 + 0.984375 = 1.
 */
package com.ss.android.eyeu.video.interpolator;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float t = input;
        if (t < 1 / 2.75) {
            t = 7.5625f * t * t;
        }
        else if (t < 2 / 2.75) {
            t = t - 1.5f / 2.75f;
            t = 7.5625f * t * t + .75f;
        }
        else if (t < 2.5 / 2.75) {
            t = t - 2.25f / 2.75f;
            t = 7.5625f * t * t + .9375f;
        }
        else {
            t = t - 2.625f / 2.75f;
            t = 7.5625f * t * t + .984375f;
        }
        return t;
    }
}
