/*
 * Declares a source that delivers bitmaps as an RxJava Observable.
 */
package com.lemon.faceu.decorate.render;

import android.graphics.Bitmap;

import io.reactivex.Observable;

public interface BitmapSource {
    Observable<Bitmap> observeBitmap();
}
