package com.lemon.faceu.decorate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lemon.faceu.decorate.render.PictureLoader;
import com.lemon.faceu.decorate.render.RecycledGpuImageRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import io.reactivex.Observable;

import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * Robolectric has no EGL surface, so the picture page's renderer never draws and has no pixels to
 * read back. This stand-in for its GL read hands back the picture that the renderer's frame source
 * (the page's PictureLoader) loads, turned upright and unfiltered: the effects and filters the
 * engine would have drawn are not in it. (The loader's own frame needs a direct buffer's array,
 * which Android has and the host's JVM has not.)
 */
@Implements(RecycledGpuImageRenderer.class)
public class ShadowGlPixelReader {

    @RealObject
    private RecycledGpuImageRenderer renderer;

    @Implementation
    protected Observable<Bitmap> observeBitmap() {
        PictureLoader picture = getField(getField(getField(renderer, "frameSource"), "this$0"), "pictureInfo");
        Bitmap decoded = BitmapFactory.decodeFile(getField(picture, "path"));
        Matrix upright = new Matrix();
        upright.postRotate(picture.getRotation());
        return Observable.just(Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), upright, true).copy(Bitmap.Config.ARGB_8888, true));
    }
}
