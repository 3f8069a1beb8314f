/*
 * Draws a square progress ring: a full background circle and a foreground arc from the top whose
 * sweep follows a percent. The size comes from the ViewWidth attribute or 65 dp, and onMeasure
 * imposes it whatever the parent asks.
 */
package com.lm.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lm.components.utils.DimenUtils;
import com.lm.share.R;

public class ShareProgressView extends View {
    public static final int DEFAULT_WIDTH = DimenUtils.dp2px(65);
    public static final int DEFAULT_HEIGHT = DimenUtils.dp2px(65);

    Paint progressPaint;
    Paint backgroundPaint;

    int backgroundColor;
    int progressColor;
    RectF arcRect;
    int width = DEFAULT_WIDTH;
    int height = DEFAULT_HEIGHT;

    float centerX;
    float centerY;
    float strokeWidth;
    float radius;
    int sweepAngle;

    public ShareProgressView(Context context) {
        this(context, null);
    }

    public ShareProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ShareProgressView, defStyleAttr, 0);
        try {
            width = arr.getDimensionPixelSize(R.styleable.ShareProgressView_ViewWidth, DEFAULT_WIDTH);
            // Height is forced to the width, so the ring is always drawn in a square.
            height = width;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            arr.recycle();
        }

        backgroundColor = getResources().getColor(R.color.remark_bg_color);
        progressColor = getResources().getColor(R.color.app_color);
        strokeWidth = DimenUtils.dp2px(5.5f);
        radius = DimenUtils.dp2px(22.5f);
        centerX = width / 2;
        centerY = height / 2;
        // This replaces the radius set above; the stroke is centered on the path, so its outer
        // edge stays inside the view, e.g. width 200 px and stroke 16 give center 100, radius 84
        // and an outer edge at 92.
        radius = centerX - strokeWidth * 1;
        progressPaint = new Paint();
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        arcRect = new RectF(centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius);
        sweepAngle = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angle 270 is the top, since Android angles run clockwise from three o'clock; the
        // background always draws the full circle.
        canvas.drawArc(arcRect, 270, 360, false, backgroundPaint);
        canvas.drawArc(arcRect, 270, sweepAngle, false, progressPaint);
    }

    /**
     * Values below 0 draw no arc and 100 or more a full circle; in between, e.g. 45 gives 45 * 360
     * / 100 = 162 degrees.
     */
    public void setUpProgress(int percent) {
        if (percent < 0) {
            sweepAngle = 0;
            invalidate();
        } else if (percent >= 100) {
            sweepAngle = 360;
            invalidate();
        } else {
            sweepAngle = (int) (percent * 360 / 100.0F);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always reports the fixed size.
        setMeasuredDimension(width, height);
    }

    /**
     * Only the paint changes; the new color appears at the next draw, e.g. after the next
     * setUpProgress.
     */
    public void setProgressCircleColor(int color) {
        progressPaint.setColor(color);
    }
}
