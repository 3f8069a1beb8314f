package com.lemon.faceu.decorate.render;

import android.graphics.Bitmap;

import io.reactivex.i;

/**
 * Exposes the bitmap through the reactive type i.
 */
public interface BitmapSource {
    i<Bitmap> observeBitmap();
}
