package com.lm.camerabase.common;

import android.graphics.Bitmap;

/**
 * Pixels of a picture: a Bitmap, or a native RGBA buffer (nativePtr != 0) in the given format.
 */
public class BitmapInfo {
    private Bitmap bitmap;
    private final long nativePtr;
    private final int format;
    private final int width;
    private final int height;

    public BitmapInfo(Bitmap bitmap) {
        this(bitmap, 0L, 1, bitmap.getWidth(), bitmap.getHeight());
    }

    public BitmapInfo(Bitmap bitmap, long nativePtr, int format, int width, int height) {
        this.bitmap = bitmap;
        this.nativePtr = nativePtr;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
