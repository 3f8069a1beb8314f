/*
 * Draws a round record button as a filled disc with a coloured ring. While recording it also draws
 * a progress arc and a solid inner disc. Callers switch the mode with setButtonStatus and feed the
 * elapsed time through setRecordingTime(long). That call redraws, and the arc's sweep is elapsed
 * time over totalTime. Size comes straight from the layout, and the circle is built from the
 * view's width alone.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.article.common.utility.DisplayUtils;
import com.ss.android.eyeu.R;

/**
 * Show record button for camera.
 */
public class CustomProgressButton extends View {
    /**
     * border size
     */
    private int strokeWidth;
    /**
     * measured one dimension view size
     */
    private int measuredSize;
    /**
     * line color
     */
    @ColorInt
    private int lineColor;
    /**
     * recording time
     */
    private long recordingTime;
    /**
     * total time
     */
    private int totalTime = 10000;
    /**
     * stroke paint;
     */
    Paint strokePaint;
    /**
     * button status
     */
    BUTTON_STATUS buttonStatus;

    /**
     * Only RECORDING changes drawing: it gives a thicker ring, a progress arc and an inner disc.
     */
    public enum BUTTON_STATUS {
        EMPTY,  //未按下
        RECORDING   //录制中
    }

    public long getRecordingTime() {
        return recordingTime;
    }

    /**
     * Stores elapsed milliseconds and posts a redraw, so it may be called from a non-UI thread to
     * advance the arc.
     */
    public void setRecordingTime(long mRecordingTime) {
        this.recordingTime = mRecordingTime;
        postInvalidate();
    }

    public BUTTON_STATUS getButtonStatus() {
        return buttonStatus;
    }

    /**
     * Does not invalidate, so the new look appears only at the next redraw, such as the next
     * setRecordingTime(long) call.
     */
    public void setButtonStatus(BUTTON_STATUS buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    /**
     * Despite its name this sets totalTime, the arc's denominator, without redrawing. An int
     * argument selects this overload and a long selects the one above, so the argument's type
     * decides which field changes.
     */
    public void setRecordingTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public CustomProgressButton(Context context) {
        super(context);
        init();
    }

    public CustomProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setLineColor(@ColorInt int lineColor) {
        this.lineColor = lineColor;
        postInvalidate();
    }

    /**
     * 1.set border size
     * 2.set line color
     * 3.set button status
     */
    private void init() {
        // Stroke width is 4dp converted to pixels for the current density.
        strokeWidth = (int) DisplayUtils.dipToPx(getContext(), 4);
        lineColor = getResources().getColor(R.color.mian1);
        buttonStatus = BUTTON_STATUS.EMPTY;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(lineColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint backgrondPaint = new Paint();
        backgrondPaint.setAntiAlias(true);
        backgrondPaint.setColor(131071);
        backgrondPaint.setStyle(Paint.Style.FILL);

        // Takes a local copy so the recording scale never builds up in the field across repeated
        // draws.
        int strokeWidth = this.strokeWidth;
        if (buttonStatus == BUTTON_STATUS.RECORDING) {
            strokeWidth = (int) (this.strokeWidth * com.ss.android.eyeu.common.CameraConfig.recordingStrokeScale);
        }
        strokePaint.setStrokeWidth(strokeWidth);

        // The oval is inset by half the stroke so the ring stays inside the view. Height is also
        // taken from getWidth(), so a view taller than it is wide gets a circle sized by its
        // width.
        RectF oval = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getWidth() - strokeWidth / 2);
        canvas.drawArc(oval, 0, 360, false, backgrondPaint);

        strokePaint.setColor(lineColor);
        // The shadow has a 4px radius and no offset, so it spreads evenly around the ring.
        strokePaint.setShadowLayer(4, 0, 0, Color.BLACK);
        canvas.drawArc(oval, 0, 360, false, strokePaint);

        if (buttonStatus == BUTTON_STATUS.RECORDING) {
            strokePaint.setColor(getResources().getColor(R.color.xian8));
            // The arc starts at -90 degrees, the top of the circle. The sweep is recordingTime *
            // 360 / totalTime, so 2500 ms of the default 10000 gives 90 degrees, a quarter circle.
            canvas.drawArc(oval, -90, (float) (1.0 * recordingTime * 360.0 / totalTime), false, strokePaint);

            // The inner disc is inset 17dp on each side, again measured from the width.
            int padding = (int) DisplayUtils.dipToPx(getContext(), 17);
            RectF inner = new RectF(padding, padding, getWidth() - padding, getWidth() - padding);

            backgrondPaint.setColor(getResources().getColor(R.color.xian8));
            canvas.drawArc(inner, 0, 360, false, backgrondPaint);
        }
    }

    /**
     * Takes the given sizes and remembers the width.
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The modes are read but not used: the view takes whatever sizes the parent offers and
        // keeps the width in measuredSize.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        measuredSize = widthSize;
    }
}
