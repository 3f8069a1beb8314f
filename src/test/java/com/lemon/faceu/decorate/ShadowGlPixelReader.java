package com.lemon.faceu.decorate;

import android.graphics.Bitmap;

import com.lemon.faceu.decorate.render.RecycledGpuImageRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import io.reactivex.Observable;

/**
 * Robolectric has no EGL surface, so the picture page's renderer never draws and has no pixels to
 * read back. This stand-in for its GL read hands back the picture it was given, unfiltered: the
 * effects and filters the engine would have drawn are not in it.
 */
@Implements(RecycledGpuImageRenderer.class)
public class ShadowGlPixelReader {

    /** The picture handed to the page, as the renderer would have uploaded it. */
    static Bitmap input;

    @Implementation
    protected Observable<Bitmap> observeBitmap() {
        return Observable.just(input.copy(Bitmap.Config.ARGB_8888, true));
    }
}
