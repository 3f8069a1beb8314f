/*
 * Factory methods that each return a new BezierInterpolator for a fixed pair of control points;
 * easeOutBack's y of 1.96 makes its value rise above 1 before settling.
 */
package com.lemon.faceu.uimodule.anim;

import android.view.animation.Interpolator;

/**
 * 常用的插值器
 */
public class Interpolators {
    public static Interpolator easeInOut() {
        return new BezierInterpolator(0.33 , 0.0 , 0.67 , 1.0);
    }

    public static Interpolator easeOutBack() {
        return new BezierInterpolator(0.01 , 0.0 , 0.17 , 1.96);
    }

    public static Interpolator easeIn() {
        return new BezierInterpolator(0.54 , 0.0 , 0.94 , 0.74);
    }

    public static Interpolator easeOut() {
        return new BezierInterpolator(0.06 , 0.26 , 0.46 , 1.0);
    }
}
