/* Stand-in for the media library's native image processor: init takes the camera photo (an NV21
 * frame of the given size, as the video screen's engine writes it); process answers its ARGB
 * pixels with the given overlay PNG (the editor's stickers and strokes) drawn on top, scaled to the
 * photo. The colour filter lookup is the renderer's and is not applied. */
package com.ss.android.medialib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageProcessor {

    private int width;
    private int height;
    private Bitmap photo;

    public int init(int width, int height, String nv21Path) {
        this.width = width;
        this.height = height;
        byte[] nv21 = new byte[width * height * 3 / 2];
        try (InputStream in = new FileInputStream(nv21Path)) {
            int read = 0;
            for (int n; read < nv21.length && (n = in.read(nv21, read, nv21.length - read)) > 0; ) {
                read += n;
            }
        } catch (IOException e) {
            return -1;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 95, jpeg);
        photo = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        return photo == null ? -1 : 0;
    }

    /** The photo's ARGB pixels with overlayPath (if it names a picture) drawn over it; null before init. */
    public int[] process(String filterPath, String overlayPath) {
        if (photo == null) {
            return null;
        }
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        if (overlayPath != null && new File(overlayPath).isFile()) {
            Bitmap overlay = BitmapFactory.decodeFile(overlayPath);
            if (overlay != null) {
                new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, width, height), null);
                overlay.recycle();
            }
        }
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        result.recycle();
        return pixels;
    }
}
