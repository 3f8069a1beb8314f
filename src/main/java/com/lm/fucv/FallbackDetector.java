package com.lm.fucv;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Android's own face finder, used by FuCvDetector while its native detector is not ready: it finds
 * up to maxFaces faces in an RGBA frame.
 */
class FallbackDetector {
    private final int maxFaces;

    FallbackDetector(int maxFaces) {
        this.maxFaces = maxFaces;
    }

    /**
     * @return the faces found, or null when there are none
     */
    FaceDetector.Face[] detect(ByteBuffer rgba, int width, int height) {
        if (rgba == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap rgbaBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        rgba.position(0);
        rgbaBitmap.copyPixelsFromBuffer(rgba);
        rgba.position(0);
        // FaceDetector takes RGB_565 bitmaps only.
        Bitmap bitmap = rgbaBitmap.copy(Bitmap.Config.RGB_565, false);
        rgbaBitmap.recycle();
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
        int found = new FaceDetector(width, height, maxFaces).findFaces(bitmap, faces);
        bitmap.recycle();
        return found > 0 ? Arrays.copyOf(faces, found) : null;
    }
}
