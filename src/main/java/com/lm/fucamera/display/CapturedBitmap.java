package com.lm.fucamera.display;

import android.graphics.Bitmap;

/**
 * A captured picture as drawn, with its size.
 */
public class CapturedBitmap implements BitmapSource {
    public final Bitmap bitmap;
    public final int width;
    public final int height;

    public CapturedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
