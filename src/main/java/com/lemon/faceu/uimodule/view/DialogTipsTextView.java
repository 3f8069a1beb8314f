/*
 * Draws a speech-bubble background behind the text of an AppCompatTextView: a rounded rectangle
 * with an arrow on the bottom or top edge, centred horizontally and shifted by an offset. The
 * padding override reserves room for the arrow on the arrow side and keeps the caller's own
 * padding. Because of that, changing orientation reapplies the padding without adding the reserve
 * twice. onDraw lays out the arrow and rectangle from the view's height and the same reserve, then
 * draws the text on top.
 */
package com.lemon.faceu.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lemon.faceu.uimodule.R;
import com.lm.components.utils.DimenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 气泡形状的 DialogTips
 */
public class DialogTipsTextView extends AppCompatTextView {

    /**
     * 箭头方向。0-向下，1-向上
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Orientation {
    }

    /**
     * Divisor that turns ARROW_SIZE into the arrow's height; the same value is added to padding
     * and subtracted from the height in onDraw.
     */
    public static final float SQRT_2 = (float) Math.sqrt(2);

    public static final int ARROW_SIZE = DimenUtils.dpToPx(10);

    public final static int ARROW_HEIGHT = (int) (Math.sqrt(3) / 2 + 0.5) * ARROW_SIZE;

    public static final int CORNER_RADIUS = DimenUtils.dpToPx(4);

    /**
     * 0 puts the arrow at the bottom; any other value is handled as the top case.
     */
    private int mOrientation = 0;

    /**
     * Horizontal shift of the arrow tip from the view's centre, in pixels; it takes effect on the
     * next draw.
     */
    private float arrowOffsetX;

    private Paint paint;

    private Path arrowPath;

    private RectF rect;

    /**
     * Padding as the caller gave it, without the arrow reserve.
     */
    private int savedPaddingLeft = 0, savedPaddingTop = 0, savedPaddingRight = 0, savedPaddingBottom = 0;

    public DialogTipsTextView(Context context) {
        this(context, null);
    }

    public DialogTipsTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogTipsTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff32dac3);

        arrowPath = new Path();
        rect = new RectF();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DialogTipsTextView, defStyleAttr, 0);
        arrowOffsetX = ta.getDimension(R.styleable.DialogTipsTextView_arrowOffsetX, 0);
        mOrientation = ta.getInteger(R.styleable.DialogTipsTextView_arrowOrientation, 0);
        ta.recycle();

        // Sends the padding already set back through the override, so the arrow reserve matches
        // the orientation read just above.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        savedPaddingLeft = left;
        savedPaddingTop = top;
        savedPaddingRight = right;
        savedPaddingBottom = bottom;
        if (mOrientation == 0) {
            // The int += float assignment truncates: with ARROW_SIZE at 20 px the reserve is
            // 14.14, so a bottom padding of 8 becomes 22.
            bottom += ARROW_SIZE / SQRT_2;
        } else {
            top += ARROW_SIZE / SQRT_2;
        }
        super.setPadding(left, top, right, bottom);
    }

    public void setArrowCenterOffsetX(float offsetX) {
        arrowOffsetX = offsetX;
    }

    public void setOrientation(@Orientation int orientation) {
        mOrientation = orientation;
        // Rebuilds padding from the saved values, so the reserve moves to the new side instead of
        // stacking.
        setPadding(savedPaddingLeft, savedPaddingTop, savedPaddingRight, savedPaddingBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // width / 2 is integer division, so a width of 101 centres at 50 before the offset is
        // added.
        float centre = width / 2 + arrowOffsetX;
        float arrowStartX = centre - ARROW_SIZE;
        float arrowEndX = centre + ARROW_SIZE;
        float controlLeftX = centre - ARROW_SIZE / 2;
        float controlRightX = centre + ARROW_SIZE / 2;
        float arrowBottom;
        float arrowTip;
        float rectTop;
        float rectBottom;
        // Example for a downward arrow with height 60 and ARROW_SIZE 20: the base sits at 45.86,
        // the rectangle spans 0 to 46.86 and the tip touches 60.
        if (mOrientation == 0) {
            rectTop = 0;
            arrowBottom = height - ARROW_SIZE / SQRT_2;
            // The one-pixel overlap with the arrow base, and the matching minus one in the upward
            // case, joins the two shapes without a gap.
            rectBottom = arrowBottom + 1;
            arrowTip = height;
        } else {
            arrowBottom = ARROW_SIZE / SQRT_2;
            rectTop = arrowBottom - 1;
            rectBottom = height;
            arrowTip = 0;
        }
        arrowPath.moveTo(arrowStartX, arrowBottom);
        arrowPath.lineTo(arrowEndX, arrowBottom);
        // The two cubics curve from the ends of the base to the tip at centre, giving a base 2 *
        // ARROW_SIZE wide.
        arrowPath.cubicTo(arrowEndX, arrowBottom, controlRightX, arrowBottom, centre, arrowTip);
        arrowPath.cubicTo(centre, arrowTip, controlLeftX, arrowBottom, arrowStartX, arrowBottom);

        canvas.drawPath(arrowPath, paint);
        rect.set(0, rectTop, width, rectBottom);
        canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);
        // The path is reused every frame, so it must be cleared or the next draw would append to
        // the old contours.
        arrowPath.reset();

        // Called last so the text is painted over the bubble.
        super.onDraw(canvas);
    }
}
