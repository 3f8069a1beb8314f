/*
 * Draws a tap-to-focus ring at a given point and runs it through a fixed chain of animations.
 * showAt resets the state, then starts a shrink from maxRadius to minRadius alongside a fade-in of
 * the ring color and a radial shadow. The end of the shrink starts a color pulse, the pulse's end
 * starts a fade-out, and the fade-out's end hides the ring. init builds every animator once, and
 * all of them share the paint, radius and center fields that onDraw reads.
 */
package com.lemon.faceu.core.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.facade.R;
import com.lm.components.utils.DimenUtils;

public class CameraFocusView extends View {

    int minRadius = DimenUtils.dp2px(27f);
    int maxRadius = DimenUtils.dp2px(76f);

    /**
     * Stroke width of the main ring; the shadow ring adds half a dp to it.
     */
    float STROKE_WIDTH = DimenUtils.dp2px(1.25f);
    float strokeWidth = STROKE_WIDTH;

    Paint paint;
    Paint gradientPaint; // 阴影色填充
    RadialGradient radialGradient; // 阴影
    int[] gradientColors;
    float[] gradientStops;

    int translucentWhiteColor;
    int normalColor;
    int midColor;
    int shadowColor;

    float centerX;
    float centerY;
    float radius;

    boolean visible;

    ValueAnimator radiusAnimator;
    ValueAnimator fadeInAnimator;
    ValueAnimator pulseAnimator;
    ValueAnimator fadeOutAnimator;

    public CameraFocusView(Context context) {
        super(context);
        init(context);
    }

    public CameraFocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraFocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {

        translucentWhiteColor = ContextCompat.getColor(context, R.color.translucent_white);
        normalColor = ContextCompat.getColor(context, R.color.white_ninety_percent);
        midColor = ContextCompat.getColor(context, R.color.white_seventy_percent);
        shadowColor = ContextCompat.getColor(context, R.color.black_twenty_five_percent);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(normalColor);

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.STROKE);
        gradientPaint.setStrokeWidth(strokeWidth + DimenUtils.dp2px(1f) / 2.0f);
        gradientPaint.setAntiAlias(true);

        // The shadow color fills the inner 40% of the gradient radius, then blends to translucent
        // white at the edge.
        gradientStops = new float[]{0.4f, 1.0f};

        // Each animator gets a single end value, so its value runs from 0 to 1 and is used as a
        // factor.
        radiusAnimator = ValueAnimator.ofFloat(1f);
        radiusAnimator.setDuration(360);
        radiusAnimator.addUpdateListener(radiusUpdateListener);
        radiusAnimator.addListener(startPulseListener);

        fadeInAnimator = ValueAnimator.ofFloat(1f);
        fadeInAnimator.setDuration(160);
        // The fade-in starts 40 ms after the shrink and ends at 200 ms, before the 360 ms shrink
        // is done.
        fadeInAnimator.setStartDelay(40);
        fadeInAnimator.addUpdateListener(fadeInUpdateListener);

        pulseAnimator = ValueAnimator.ofFloat(1f);
        pulseAnimator.setDuration(400);
        pulseAnimator.addUpdateListener(pulseUpdateListener);
        pulseAnimator.addListener(startFadeOutListener);

        fadeOutAnimator = ValueAnimator.ofFloat(1f);
        fadeOutAnimator.setDuration(400);
        fadeOutAnimator.addUpdateListener(fadeOutUpdateListener);
        fadeOutAnimator.addListener(hideListener);

    }

    /**
     * The cancel order matters. Canceling a started animator fires its end listener, so canceling
     * the shrink can start the pulse, which the next line cancels. That can start the fade-out,
     * which is canceled in turn, and its hideListener clears visible. showAt then sets visible
     * again, and setColor restores the alpha that hideListener zeroed.
     */
    void reset() {
        radiusAnimator.cancel();
        fadeInAnimator.cancel();
        pulseAnimator.cancel();
        fadeOutAnimator.cancel();

        radius = minRadius;
        paint.setColor(translucentWhiteColor);
        gradientPaint.setShader(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (visible) {
            if (null != gradientPaint.getShader()) {
                // The shadow ring is drawn first so the main ring paints over it. The radius is
                // offset by half the stroke so the main ring's inner edge lies on radius.
                canvas.drawCircle(centerX, centerY, radius + (strokeWidth / 2.0f), gradientPaint);
            }

            canvas.drawCircle(centerX, centerY, radius + (strokeWidth / 2.0f), paint);
        }
    }

    public void showAt(float x, float y) {
        reset();

        centerX = x;
        centerY = y;

        if (null == radiusAnimator || null == fadeInAnimator)
            return;

        visible = true;
        radiusAnimator.start();
        fadeInAnimator.start();
    }

    ValueAnimator.AnimatorUpdateListener radiusUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (null == paint) return;

            float factor = (float) animation.getAnimatedValue();
            // Factor 0 gives maxRadius and factor 1 gives minRadius, so the ring shrinks from 76
            // dp to 27 dp.
            radius = maxRadius - (maxRadius - minRadius) * factor;
            invalidate();
        }
    };

    ValueAnimator.AnimatorUpdateListener fadeInUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (null == paint) return;

            float factor = (float) animation.getAnimatedValue();
            // Fades the ring from translucent to normalColor while the shadow stays at
            // shadowColor.
            updateGradient(translucentWhiteColor, normalColor, shadowColor, shadowColor, factor);
        }
    };

    AnimatorListenerAdapter startPulseListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            if (null != pulseAnimator)
                pulseAnimator.start();
        }
    };

    ValueAnimator.AnimatorUpdateListener pulseUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (null == paint) return;

            float factor = (float) animation.getAnimatedValue();
            // The first half blends normalColor toward midColor and the second half blends back,
            // so the color dips at 0.5 and ends at normalColor. For example, factor 0.75 blends
            // midColor to normalColor by 0.5.
            int color = factor < 0.5f ? ViewUtils.blendColor(normalColor, midColor, 2 * factor) :
                    ViewUtils.blendColor(midColor, normalColor, 2 * (factor - 0.5f));
            paint.setColor(color);
            invalidate();
        }
    };

    AnimatorListenerAdapter startFadeOutListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            if (null != fadeOutAnimator) {
                fadeOutAnimator.start();
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener fadeOutUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (null == paint) return;

            float factor = (float) animation.getAnimatedValue();
            // Fades the ring to translucent white and the shadow from shadowColor to translucent
            // white, so the gradient ends as a single color.
            updateGradient(normalColor, translucentWhiteColor, shadowColor, translucentWhiteColor, factor);
        }
    };

    AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            if (null == paint) return;

            // With zero alpha and visible false, nothing is drawn until the next showAt.
            paint.setAlpha(0);
            visible = false;
            invalidate();
        }
    };

    /**
     * Rebuilds the shader on each call from the current center and radius. Radius updates alone do
     * not rebuild it, so the shadow keeps the radius from its last fade frame. MIRROR tiling only
     * affects pixels beyond the gradient radius.
     */
    void updateGradient(int startColor, int endColor, int startShadowColor, int endShadowColor, float factor) {
        startColor = ViewUtils.blendColor(startColor, endColor, factor);
        paint.setColor(startColor);
        gradientColors = new int[]{ViewUtils.blendColor(startShadowColor, endShadowColor, factor), translucentWhiteColor};
        radialGradient = new RadialGradient(centerX, centerY, radius + strokeWidth / 2.0f, gradientColors, gradientStops, Shader.TileMode.MIRROR);
        gradientPaint.setShader(radialGradient);
        invalidate();
    }
}
