package com.lemon.faceu.editor.panel.cut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.common.util.ViewUtils;
import com.lm.components.utils.DimenUtils;

/**
 * The two cut marks over the thumbnail strip of the cut panel and the play cursor between them.
 * The strip shows 5 segments between the side margins; the marks stay inside them, at least one
 * second and at most markCount seconds apart. Dragging a mark reports its position while it moves
 * and, on release, as a seek.
 */
public class VideoSeekBarView extends View {

    public interface OnMarkMoveListener {
        void onMarkMoved(float startX, float endX, boolean isBySeek);

        void onMarkTouchStart();

        void onMarkReleased(float playIndex);
    }

    /** Space left and right of the strip, in px. */
    public static float sideMargin = DimenUtils.dp2px(46);
    /** Width of one thumbnail segment, in px: 5 segments fill the strip. */
    public static float segmentWidth = (ViewUtils.getScreenWidth() - 2 * sideMargin) / 5;

    static final int DRAG_NONE = 0;
    static final int DRAG_LEFT = 1;
    static final int DRAG_RIGHT = 2;

    final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float touchSlop = DimenUtils.dp2px(20);

    OnMarkMoveListener listener;
    float markLeft = sideMargin;
    float markRight = sideMargin + 5 * segmentWidth;
    float minGap = segmentWidth;
    float maxGap = 5 * segmentWidth;
    float currentPos = -1;
    int dragging = DRAG_NONE;

    public VideoSeekBarView(Context context) {
        this(context, null);
    }

    public VideoSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(Color.parseColor("#FFE900"));
        markPaint.setStrokeWidth(DimenUtils.dp2px(3));
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStrokeWidth(DimenUtils.dp2px(2));
    }

    public void setOnMarkMoveListener(OnMarkMoveListener listener) {
        this.listener = listener;
    }

    /**
     * @param segments  segments between the marks at the start
     * @param markCount longest cut in seconds
     * @param timeLen   seconds one segment stands for
     */
    public void setMarkRange(float segments, int markCount, float timeLen) {
        markLeft = sideMargin;
        markRight = sideMargin + segments * segmentWidth;
        float secondsWidth = timeLen > 0 ? segmentWidth / timeLen : segmentWidth;
        maxGap = Math.min(segments * segmentWidth, markCount * secondsWidth);
        minGap = Math.min(maxGap, secondsWidth);
        invalidate();
    }

    /**
     * @param percentage how far playback is through the range between the marks, 0 to 1
     */
    public void setCurrentPos(float percentage) {
        currentPos = percentage;
        invalidate();
    }

    public float getMarkLeft() {
        return markLeft;
    }

    public float getMarkRight() {
        return markRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        canvas.drawLine(markLeft, 0, markLeft, h, markPaint);
        canvas.drawLine(markRight, 0, markRight, h, markPaint);
        canvas.drawLine(markLeft, 0, markRight, 0, markPaint);
        canvas.drawLine(markLeft, h, markRight, h, markPaint);
        if (currentPos >= 0 && currentPos <= 1) {
            float x = markLeft + currentPos * (markRight - markLeft);
            canvas.drawLine(x, 0, x, h, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.abs(x - markLeft) <= touchSlop) {
                    dragging = DRAG_LEFT;
                } else if (Math.abs(x - markRight) <= touchSlop) {
                    dragging = DRAG_RIGHT;
                } else {
                    dragging = DRAG_NONE;
                    return false;
                }
                if (listener != null) {
                    listener.onMarkTouchStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveMark(x);
                if (listener != null) {
                    listener.onMarkMoved(markLeft, markRight, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != DRAG_NONE) {
                    moveMark(x);
                    dragging = DRAG_NONE;
                    if (listener != null) {
                        listener.onMarkMoved(markLeft, markRight, true);
                        listener.onMarkReleased(markLeft);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    void moveMark(float x) {
        float stripEnd = sideMargin + 5 * segmentWidth;
        if (dragging == DRAG_LEFT) {
            markLeft = clamp(x, Math.max(sideMargin, markRight - maxGap), markRight - minGap);
        } else if (dragging == DRAG_RIGHT) {
            markRight = clamp(x, markLeft + minGap, Math.min(stripEnd, markLeft + maxGap));
        }
        invalidate();
    }

    static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
