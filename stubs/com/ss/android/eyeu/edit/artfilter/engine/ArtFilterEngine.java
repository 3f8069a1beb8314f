/*
 * Stand-in for the art filter engine (style transfer), which the app's sources lack and can't
 * be had. It is a plain one: each style turns the picture into a tinted monochrome of it, its hue
 * taken from the style name, so that each style gives its own picture.
 */
package com.ss.android.eyeu.edit.artfilter.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ArtFilterEngine {

    /** The picture in the given style. */
    public static Bitmap render(Bitmap source, String styleName) {
        int tint = Color.HSVToColor(new float[]{(styleName.hashCode() & 0x7fffffff) % 360, 0.6f, 1f});
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        matrix.postConcat(new ColorMatrix(new float[]{
                Color.red(tint) / 255f, 0, 0, 0, 0,
                0, Color.green(tint) / 255f, 0, 0, 0,
                0, 0, Color.blue(tint) / 255f, 0, 0,
                0, 0, 0, 1, 0}));
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
