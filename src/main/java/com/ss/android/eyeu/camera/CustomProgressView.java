/*
 * Shows a fixed-size loading image that spins through a view animation. The constructors create
 * the paint and decode and scale the bitmap to widthDp by heightDp converted to pixels. onMeasure
 * reports that size, and onDraw stretches the bitmap into it. startLoading starts the animation.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bytedance.article.common.utility.BitmapUtils;
import com.bytedance.article.common.utility.DisplayUtils;
import com.ss.android.eyeu.R;

public class CustomProgressView extends View {
    private static String tag = "CustomProgressView";
    /**
     * These sizes are static and read only in initBitmap, so changing them affects views built
     * afterwards, not existing ones.
     */
    public static int widthDp = 40;
    public static int heightDp = 40;
    Bitmap bitmap;
    private int widthPx;
    private int heightPx;
    private Paint paint;

    public CustomProgressView(Context context) {
        super(context);
        initPaint();
        initBitmap();
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        initBitmap();
    }

    /**
     * init paint
     */
    private void initPaint() {
        paint = new Paint();
    }

    public void startLoading() {
        // The animation comes from a resource, so its rotation, speed and repeat settings live
        // there, not here.
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading_dialog_animation);
        startAnimation(operatingAnim);
    }

    /**
     * draw loading
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This rect is the destination: with a null source the whole bitmap is drawn scaled into
        // widthPx by heightPx from the top-left corner, even if the view was measured smaller.
        Rect src = new Rect(0, 0, widthPx, heightPx);
        canvas.drawBitmap(bitmap, null, src, paint);
    }

    /**
     * init bitmap
     */
    private void initBitmap() {
        // Decoding with Integer.MAX_VALUE as both limits puts no bound on the decoded size; the
        // scaleBitmap call below then fits it to the display size.
        Bitmap bitmap = BitmapUtils.decodeResource(getContext(), R.drawable.mask_loading, Integer.MAX_VALUE, Integer.MAX_VALUE);
        widthPx = (int) DisplayUtils.dipToPx(getContext(), (float) widthDp);
        heightPx = (int) DisplayUtils.dipToPx(getContext(), (float) heightDp);
        this.bitmap = BitmapUtils.scaleBitmap(bitmap, widthPx, heightPx);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The view wants its fixed pixel size and shrinks only under AT_MOST. For example, 40dp at
        // density 2 is 80px, and an AT_MOST limit of 60 gives 60. EXACTLY and UNSPECIFIED leave it
        // at 80.
        int realWidth = widthPx;
        if (widthMode == MeasureSpec.AT_MOST) {
            realWidth = Math.min(realWidth, widthSize);
        }

        int realHeight = heightPx;
        if (heightMode == MeasureSpec.AT_MOST) {
            realHeight = Math.min(realHeight, heightSize);
        }
        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    protected void finalize() {
        clearAnimation();
    }
}
