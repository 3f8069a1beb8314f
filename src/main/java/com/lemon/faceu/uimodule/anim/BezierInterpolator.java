/*
 * Eases an animation along a cubic Bezier curve from (0,0) to (1,1) shaped by two control points,
 * like CSS cubic-bezier timing. getInterpolation treats its input as an x value, solves for the
 * curve parameter that gives that x by Newton's method, and then evaluates y at that parameter.
 * The polynomial coefficients are shared fields that sampleCurveX and sampleCurveY recompute on
 * every call. The derivative reads the x coefficients left by the most recent sampleCurveX call,
 * so that call must come first.
 */
package com.lemon.faceu.uimodule.anim;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {
    protected PointF controlPoint1;
    protected PointF controlPoint2;
    protected PointF coefA = new PointF();
    protected PointF coefB = new PointF();
    protected PointF coefC = new PointF();

    /**
     * Only the x values are checked; y values may fall outside [0, 1], which lets a curve
     * overshoot or undershoot.
     */
    public BezierInterpolator(PointF start, PointF end) throws IllegalArgumentException {
        if (start.x < 0 || start.x > 1) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        if (end.x < 0 || end.x > 1) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }
        controlPoint1 = start;
        controlPoint2 = end;
    }

    public BezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    public BezierInterpolator(double startX, double startY, double endX, double endY) {
        this((float) startX, (float) startY, (float) endX, (float) endY);
    }

    @Override
    public float getInterpolation(float t) {
        // Example with (0.33, 0, 0.67, 1): at input 0.5, X(0.5) = 0.5 exactly, so t stays 0.5, and
        // Y(0.5) = ((-2 * 0.5 + 3) * 0.5) * 0.5 = 0.5.
        return sampleCurveY(solveCurveX(t));
    }

    /**
     * 根据参数t计算Y
     */
    protected float sampleCurveY(float t) {
        // Same expansion as the x curve: c = 3 * p1, b = 3 * (p2 - p1) - c, a = 1 - c - b.
        coefC.y = 3 * controlPoint1.y;
        coefB.y = 3 * (controlPoint2.y - controlPoint1.y) - coefC.y;
        coefA.y = 1 - coefC.y - coefB.y;
        return ((coefA.y * t + coefB.y) * t + coefC.y) * t;
    }

    // Given an x value, find the parametric value it came from (Newton's method).
    protected float solveCurveX(float x) {
        // The first guess is t = x. At most 13 Newton steps run, stopping early once the x error
        // is below 0.001.
        float t = x;
        for (int i = 1; i < 14; i++) {
            float d = sampleCurveX(t) - x;
            if (Math.abs(d) < 0.001) {
                break;
            }
            // The derivative depends on the x coefficients that the sampleCurveX call just above
            // has set.
            t -= d / sampleCurveDerivativeX(t);
        }
        return t;
    }

    // Derivative of the x curve at t.
    private float sampleCurveDerivativeX(float t) {
        return coefC.x + (2 * coefB.x + 3 * coefA.x * t) * t;
    }

    // P(t) = 3*(1-t)^2*t*p1 + 3*(1-t)*t^2*p2 + t^3
    //      = ((a * t + b) * t + c) * t
    // c = 3 * p1, b = 3 * (p2 - p1) - c, a = 1 - c - b
    private float sampleCurveX(float t1) {
        coefC.x = 3 * controlPoint1.x;
        coefB.x = 3 * (controlPoint2.x - controlPoint1.x) - coefC.x;
        coefA.x = 1 - coefC.x - coefB.x;
        return ((coefA.x * t1 + coefB.x) * t1 + coefC.x) * t1;
    }
}
