/*
 * Covers its whole area with a mostly opaque white layer and erases a centred circle from it,
 * leaving a round window onto whatever lies beneath. onMeasure records the bounds and centre, and
 * onDraw uses them in an offscreen layer with a DST_OUT transfer mode.
 */
package com.ss.android.eyeu.account;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Translucent overlay with a circular hole in the middle.
 */
public class AvatarShelterView extends View {

    public AvatarShelterView(Context context) {
        super(context);
        initPaint();
    }

    public AvatarShelterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private Paint paint;
    private PorterDuffXfermode xfermode;
    private RectF bounds;
    private int centerX;
    private int centerY;

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // DST_OUT clears destination pixels wherever the source is drawn, in proportion to the
        // source's alpha.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        bounds = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
        // Bounds are stored only for a positive size, so a zero-size pass keeps the last good
        // values.
        if(width>0&&height>0) {
            bounds.set(0, 0, width, height);
            centerX = width / 2;
            centerY = height / 2;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The alpha byte cf is 207 of 255, so the overlay is about 81 percent opaque white.
        paint.setColor(Color.parseColor("#cfffffff"));
        // The offscreen layer confines the erase to this overlay; without it, DST_OUT would also
        // punch through content drawn beneath the view.
        int sc = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(bounds, paint);
        paint.setXfermode(xfermode);

        // Opaque white gives the circle full alpha, so the hole is fully cleared rather than
        // partly faded.
        paint.setColor(Color.WHITE);
        // The radius is the smaller half-dimension, so the circle always fits; at 1080x1500 the
        // centre is (540,750) and the radius 540 touches the left and right edges.
        canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY), paint);

        canvas.restoreToCount(sc);
        // The transfer mode is reset so the next frame's rectangle draws normally instead of
        // erasing.
        paint.setXfermode(null);
    }
}
