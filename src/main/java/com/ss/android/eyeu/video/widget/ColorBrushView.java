/*
 * Paints a brush-shaped swatch in one colour. Each draw stretches the brush bitmap over an
 * offscreen mask the size of the view, tints it with a round rectangle in the current colour drawn
 * in DST_ATOP mode, and copies the mask to the view's canvas. The mask and its canvas persist
 * between draws and are rebuilt only when the view size changes. setColor stores the colour and
 * asks for a redraw.
 */
package com.ss.android.eyeu.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.LogUtils;
import com.ss.android.eyeu.R;

public class ColorBrushView extends View {

    private Paint paint;
    private Canvas maskCanvas;
    private Bitmap maskBitmap;
    private PorterDuffXfermode dstAtopMode;
    /**
     * Decoded once in the constructor, then scaled to the mask on every draw.
     */
    Bitmap brushBitmap;
    /**
     * CLEAR mode makes every pixel it covers fully transparent.
     */
    private Paint clearPaint;

    // 画笔颜色,默认绿色
    private int color = 0xff00ff00;

    public ColorBrushView(Context context) {
        this(context, null);
    }

    public ColorBrushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBrushView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setXfermode(null);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        // With no transfer mode set, the brush is drawn over the cleared mask with ordinary
        // source-over blending.
        resetXfermode();
        brushBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.brush_color);
    }

    public void resetXfermode() {
        paint.setXfermode(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("KTVView", "onSizeChanged: " + w + ", " + h + ", " + oldw + ", " + oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.e("KTVView", "width = " + getWidth() + ", height = " + getHeight());
        // The mask is created at the size the view has when drawn, and created again when that
        // size changes. createBitmap throws if that width or height is 0.
        if (maskBitmap == null || maskBitmap.getWidth() != getWidth()
                || maskBitmap.getHeight() != getHeight()) {
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
        if (maskCanvas == null) {
            maskCanvas = new Canvas(maskBitmap);
        }
        maskCanvas.drawPaint(clearPaint); //先擦去上一次绘制的画布内容
        Logger.d("KTVView", "" + brushBitmap.getHeight());
        RectF rect = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        maskCanvas.drawBitmap(brushBitmap, null, rect, paint);

        // DST_ATOP takes its result alpha from the round rectangle; inside that shape the brush
        // pixels stay on top and the colour shows where the brush is transparent. This step must
        // follow the brush pass, since it blends against what is already in the mask.
        paint.setXfermode(dstAtopMode);
        paint.setColor(color);
        RectF roundRectF = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        // Radii of half the width and half the height turn the round rectangle into an ellipse; a
        // 40 by 40 view gives radii of 20 and 20, a circle.
        maskCanvas.drawRoundRect(roundRectF, maskBitmap.getWidth() / 2, maskBitmap.getHeight() / 2, paint);
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        // Restores plain blending so the next brush pass is not drawn with DST_ATOP.
        resetXfermode();
    }

    public void setColor(int color) {
        this.color = color;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }
}
