/*
 * Draws a blurred drop shadow behind a rounded rectangle or circle, with an optional solid or
 * horizontal-gradient fill, for use as a view background. setBounds shrinks the drawing rectangle
 * by the shadow radius and shifts it against the shadow offset, so the blur stays inside the
 * bounds. draw then paints the shape once with the shadow paint and once with the fill paint.
 * Instances come only from the Builder, and applyTo builds one with the default transparent fill
 * and sets it as a view's background on a software layer.
 */
package com.lemon.faceu.uimodule.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ShadowDrawable extends Drawable {
    /**
     * Shape rectangle, recomputed on each setBounds; draw reads it, so bounds must be set before
     * drawing.
     */
    private RectF shadowBounds;

    private Paint mShadowPaint;

    private Paint fillPaint;

    private int shape;

    /**
     * One entry gives a solid fill and two or more a left-to-right gradient; null skips the fill
     * setup in draw.
     */
    private int[] colors;

    private int cornerRadius;

    private int mShadowRadius;

    private int mOffsetX;
    private int mOffsetY;

    private ShadowDrawable(int shape, int[] colors, int cornerRadius, @ColorInt int shadowColor, int shadowRadius,
        int offsetX, int offsetY) {
        this.shape = shape;
        this.colors = colors;
        this.cornerRadius = cornerRadius;
        this.mShadowRadius = shadowRadius;
        this.mOffsetX = offsetX;
        this.mOffsetY = offsetY;
        // The shadow paint is transparent itself, so only the shadow cast by setShadowLayer shows
        // from it.
        mShadowPaint = new Paint();
        mShadowPaint.setColor(Color.TRANSPARENT);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        mShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Example: bounds 0,0,100,60 with shadow radius 18 and offset 0,4 give the rectangle
        // 18,14,82,38, leaving room for the blur on every side and room below for the downward
        // shift.
        shadowBounds = new RectF(left + mShadowRadius - mOffsetX, top + mShadowRadius - mOffsetY, right - mShadowRadius - mOffsetX,
                bottom - mShadowRadius - mOffsetY);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (colors != null) {
            if (colors.length == 1) {
                fillPaint.setColor(colors[0]);
            } else {
                // The gradient runs horizontally across the rectangle's width at half its height,
                // and a new shader is built on every draw.
                fillPaint.setShader(new LinearGradient(shadowBounds.left, shadowBounds.height() / 2, shadowBounds.right,
                        shadowBounds.height() / 2, colors, null, Shader.TileMode.CLAMP));
            }
        }
        // shape 1 draws a rounded rectangle, any other value a circle
        if (shape == 1) {
            canvas.drawRoundRect(shadowBounds, cornerRadius, cornerRadius, mShadowPaint);
            canvas.drawRoundRect(shadowBounds, cornerRadius, cornerRadius, fillPaint);
        } else {
            // The circle's diameter is the shorter side of the rectangle, centred in it.
            canvas.drawCircle(shadowBounds.centerX(), shadowBounds.centerY(), Math.min(shadowBounds.width(), shadowBounds.height()) / 2, mShadowPaint);
            canvas.drawCircle(shadowBounds.centerX(), shadowBounds.centerY(), Math.min(shadowBounds.width(), shadowBounds.height()) / 2, fillPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the shadow paint; the fill paint keeps its own.
        mShadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mShadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shadow is partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public static void applyTo(View v, int cornerRadius, @ColorInt int shadowColor,
            int shadowSize, int offsetX, int offsetY) {
        ShadowDrawable shadowDrawable = new Builder()
                .setCornerRadius(cornerRadius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowSize)
                .setOffsetX(offsetX)
                .setOffsetY(offsetY)
                .build();


        // On older Android versions, shadow layers on shapes other than text need software
        // rendering, so the view moves to a software layer before the background is set.
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ViewCompat.setBackground(v, shadowDrawable);
    }

    /**
     * Defaults are in pixels: corner radius 12, shadow radius 18 and no offset. Shape 1 (rounded
     * rectangle) has no setter, and the fill is a single transparent color, so a built drawable
     * shows only its shadow.
     */
    public static class Builder {
        private int shape = 1;

        private int cornerRadius = 12;

        @ColorInt
        private int shadowColor = Color.parseColor("#4D000000");

        private int mShadowRadius = 18;

        private int mOffsetX = 0;

        private int mOffsetY = 0;

        private int[] colors;

        public Builder(){
            colors = new int[1];
            colors[0] = Color.TRANSPARENT;
        }

        public Builder setCornerRadius(int radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder setShadowColor(@ColorInt int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setShadowRadius(int mShadowRadius) {
            this.mShadowRadius = mShadowRadius;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            mOffsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            mOffsetY = offsetY;
            return this;
        }

        public ShadowDrawable build() {
            return new ShadowDrawable(shape, colors, cornerRadius,
                    shadowColor, mShadowRadius, mOffsetX, mOffsetY);
        }
    }
}
