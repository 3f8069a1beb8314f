/* Stand-in for the media library's native image processor: init takes the camera photo (an NV21
 * frame of the given size, as the video screen's engine writes it) and turns it to RGB; process
 * answers its ARGB pixels with the given overlay PNG (the editor's stickers and strokes) drawn on
 * top, scaled to the photo. The colour filter lookup is the renderer's and is not applied. */
package com.ss.android.medialib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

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
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int chroma = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                argb[y * width + x] = 0xff000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        photo = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        return 0;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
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
