package com.lm.fucamera.display;

import android.graphics.Bitmap;

import io.reactivex.Observable;

/**
 * Something a picture can be taken from: at once (getBitmap) or when ready (observeBitmap). Each
 * implementation gives one; the other follows from it.
 */
public interface BitmapSource {
    default Bitmap getBitmap() {
        return observeBitmap().blockingFirst();
    }

    default Observable<Bitmap> observeBitmap() {
        return Observable.just(getBitmap());
    }
}
