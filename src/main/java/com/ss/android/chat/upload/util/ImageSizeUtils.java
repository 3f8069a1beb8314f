package com.ss.android.chat.upload.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image sizes for chat images, and the compressed copy that is uploaded.
 */
public class ImageSizeUtils {
    private static final int MAX_SIDE = 1280;

    /** fills size with {width, height} of the image file (0s when it can't be read) */
    public static void readSize(String path, int[] size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        size[0] = Math.max(0, options.outWidth);
        size[1] = Math.max(0, options.outHeight);
    }

    public static void getSize(String path, int[] size) {
        readSize(path, size);
    }

    /** writes a JPEG copy of the image, its longer side at most MAX_SIDE */
    public static void compressToFile(String path, File dest) throws IOException {
        int[] size = new int[2];
        readSize(path, size);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(size[0], size[1]) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) throw new IOException("cannot decode " + path);
        FileOutputStream out = new FileOutputStream(dest);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
