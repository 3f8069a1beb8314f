/*
 * Draws a circular record button. In the EMPTY state it shows a single ring. In the RECORDING
 * state the ring gets thicker, a progress arc grows clockwise from the top as recordingTime rises,
 * and a filled inner disc appears. setRecordingTime redraws through postInvalidate, so it can be
 * called off the UI thread. setButtonStatus does not invalidate, so a status change shows only at
 * the next redraw.
 */
package com.ss.android.eyeu.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.article.common.utility.DimenUtils;
import com.ss.android.eyeu.R;
import com.ss.android.medialib.config.MediaPathConfig;

public class CustomProgressButton extends View {
    /**
     * Base ring width, set to 4dp in init; onDraw scales it while recording.
     */
    private int strokeWidth = 0;
    private int measuredSize = 0;
    Paint strokePaint;
    enum BUTTON_STATUS {
        EMPTY,
        RECORDING;
    }

    BUTTON_STATUS buttonStatus;

    /**
     * Progress value: 2500 sweeps 90 degrees and 10000 sweeps a full circle.
     */
    private long recordingTime;

    public long getRecordingTime() {
        return recordingTime;
    }

    public void setRecordingTime(long recordingTime) {
        this.recordingTime = recordingTime;
        postInvalidate();
    }

    public BUTTON_STATUS getButtonStatus() {
        return buttonStatus;
    }

    public void setButtonStatus(BUTTON_STATUS buttonStatus) {
        this.buttonStatus = buttonStatus;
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

    private void init() {
        // Each of the three constructors calls init, so the width, state and paint are always set
        // before the first draw.
        strokeWidth = (int) DimenUtils.dip2Px(getContext(), 4.0F);

        buttonStatus = BUTTON_STATUS.EMPTY;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(R.color.zi1));
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画背景颜色

        Paint p = new Paint();
        p.setAntiAlias(true); // 设置画笔的锯齿效果
        // The alpha byte is 00, so this fill is fully transparent.
        p.setColor(0x0001FFFF);
        p.setStyle(Paint.Style.FILL);

        int tempStrokeWidth = strokeWidth;
        if (buttonStatus == BUTTON_STATUS.RECORDING) {
            // The stroke is rebuilt from strokeWidth on every draw, so the scaling does not build
            // up across frames.
            tempStrokeWidth = (int) (MediaPathConfig.recordingStrokeScale * strokeWidth);
        }

        strokePaint.setStrokeWidth(tempStrokeWidth);


        // The width is used for both sides, so the circle fits a square of the view's width inset
        // by the stroke; the height is ignored.
        RectF oval2 = new RectF(tempStrokeWidth, tempStrokeWidth, getWidth() - tempStrokeWidth,
                getWidth() - tempStrokeWidth);
        canvas.drawArc(oval2, 0, 360, false, p);

        strokePaint.setColor(getResources().getColor(R.color.mian1));
        canvas.drawArc(oval2, 0, 360, false, strokePaint);

        if (buttonStatus == BUTTON_STATUS.RECORDING) {
            //录制中

            strokePaint.setColor(getResources().getColor(R.color.xian8));
            // Starts at -90 degrees (12 o'clock) and sweeps recordingTime*360/10000 degrees; for
            // example, 5000 sweeps 180 degrees.
            canvas.drawArc(oval2, -90, (float) ((1.0 * recordingTime * 360) / 10000), false, strokePaint);

            // The inner disc is inset 17dp from each edge.
            int offSet = (int) DimenUtils.dip2Px(getContext(), 17.0F);
            RectF oval3 = new RectF(offSet, offSet, getWidth() - offSet,
                    getWidth() - offSet);

            p.setColor(getResources().getColor(R.color.xian8));
            canvas.drawArc(oval3, 0, 360, false, p);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes whatever the mode, so the view fills what its parent offers;
        // measuredSize keeps the width.
        setMeasuredDimension(widthSize, heightSize);
        measuredSize = widthSize;
    }
}
