/* Stand-in for 500px's BlurringView (com.fivehundredpx.android.blur; not served; the code named
 * it by its obfuscated name com.a.a.a.a), which blurs with RenderScript: here the blurred view is
 * drawn into a bitmap made smaller by the downsample factor and the radius, scaled back up with
 * filtering, and covered with the overlay colour. */
package com.fivehundredpx.android.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class BlurringView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private View blurredView;
    private int blurRadius = 15;
    private int downsampleFactor = 8;
    private int overlayColor;

    public BlurringView(Context context) {
        super(context);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    public void setBlurRadius(int radius) {
        blurRadius = Math.max(1, radius);
    }

    public void setDownsampleFactor(int factor) {
        downsampleFactor = Math.max(1, factor);
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0) {
            int scale = downsampleFactor * blurRadius;
            int w = Math.max(1, blurredView.getWidth() / scale);
            int h = Math.max(1, blurredView.getHeight() / scale);
            Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas smallCanvas = new Canvas(small);
            smallCanvas.scale((float) w / blurredView.getWidth(), (float) h / blurredView.getHeight());
            smallCanvas.translate(blurredView.getX() - getX(), blurredView.getY() - getY());
            blurredView.draw(smallCanvas);
            canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), paint);
            small.recycle();
        }
        canvas.drawColor(overlayColor);
    }
}
