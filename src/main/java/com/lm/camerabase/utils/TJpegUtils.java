package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * JPEG encoding and decoding for the share and picture paths. Results are 0 for success and -1 for
 * failure.
 */
public class TJpegUtils {

    /**
     * Writes the bitmap as a JPEG of the given quality (0 to 100) to path.
     */
    public static int compress(Bitmap bitmap, int quality, String path) {
        if (bitmap == null || path == null) {
            return -1;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes the JPEG, turns it clockwise by rotation degrees and scales it to width x height
     * (the sides after the turn), writing 4 bytes a pixel in R, G, B, A order (the little-endian
     * ABGR word) into out, which must hold width * height * 4 bytes.
     */
    public static int decodeToAbgr(byte[] jpeg, byte[] out, int rotation, int width, int height) {
        Bitmap src = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (src == null) {
            return -1;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        RectF bounds = new RectF(0, 0, src.getWidth(), src.getHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);
        matrix.postScale(width / bounds.width(), height / bounds.height());

        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(dst).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        dst.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            out[j++] = (byte) (argb >> 16);
            out[j++] = (byte) (argb >> 8);
            out[j++] = (byte) argb;
            out[j++] = (byte) (argb >>> 24);
        }
        src.recycle();
        dst.recycle();
        return 0;
    }
}
