/*
 * Image sticker view that draws a bitmap inside the middle rectangle supplied by AbsSticker,
 * optionally flipped horizontally. While the sticker is in the INIT state, drawContent fixes a
 * base scale that maps the bitmap width to the default size from resources. Later draws multiply
 * that base by the total scale rate. The mirrored flag and the bitmap are taken from StickerInfo
 * when it is set, and setMirror writes mirror changes back into it.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ss.android.medialib.R;

public class ImageStickerView extends AbsSticker {

    protected boolean mirrored;
    private float scale;
    private final Matrix matrix = new Matrix();
    private Bitmap middleBitmap;
    private int defaultSize;

    public ImageStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initImageSticker();
    }

    private void initImageSticker() {
        stickerType = StickersType.IMAGE;
        defaultSize = resources.getDimensionPixelSize(R.dimen.media_stickers_default_image_size);
        setMaxScaleRate(10000.0f);
        setMinScaleRate(0.5f);
    }

    public void setMiddleBitmap(Bitmap mMiddleBitmap) {
        this.middleBitmap = mMiddleBitmap;
        setIsInitOnDraw(true);
    }

    public void setMirror(boolean mirrored) {
        if (this.mirrored != mirrored) {
            this.mirrored = mirrored;
            invalidate();
            if (stickerInfo != null) {
                stickerInfo.mirrored = mirrored;
            }
        }
    }

    @Override
    public void setStickerInfo(StickerInfo info) {
        super.setStickerInfo(info);
        // info is dereferenced directly, so a null info throws here, unlike the null check in
        // setMirror.
        mirrored = info.mirrored;
        middleBitmap = info.bitmap;
    }

    /**
     * Draw the bitmap.
     *
     * @param canvas the canvas used for drawing.
     */
    @Override
    protected void drawContent(Canvas canvas) {
        if (middleBitmap != null) {
            float currentScaleRate = getTotalScaleRate();
            RectF r = getMiddleRect();
            matrix.reset();
            if (getState().equals(State.INIT)) {
                // The base scale is recomputed only in INIT, and later draws reuse it. For
                // example, a defaultSize of 300 and a 600 px wide bitmap give 0.5.
                scale = 1.0f * defaultSize / middleBitmap.getWidth();
            }
            if (mirrored) {
                // The flip is about the bitmap's own centre, so the image stays in place before it
                // is scaled and moved.
                matrix.postScale(-1, 1, middleBitmap.getWidth() / 2, middleBitmap.getHeight() / 2);
            }
            // Order matters: mirror first, then scale, then move the scaled image's top-left to
            // the middle rectangle's corner.
            matrix.postScale(currentScaleRate * scale, currentScaleRate * scale);
            matrix.postTranslate(r.left, r.top);
            canvas.drawBitmap(middleBitmap, matrix, null);
        }
    }

    @Override
    protected float getMiddleRectInitWidth() {
        return defaultSize;
    }

    @Override
    protected float getMiddleRectInitHeight() {
        return defaultSize;
    }
}
