package com.lemon.faceu.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: decode, scale, crop, rotate, watermark and save.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int MAX_UPLOAD_BYTES = 300 * 1024;

    public static boolean saveToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        return saveCompressed(format, bitmap, file);
    }

    public static boolean saveToFile(Bitmap bitmap, File file) {
        return saveCompressed(Bitmap.CompressFormat.JPEG, bitmap, file);
    }

    public static boolean saveJpeg(Bitmap bitmap, File file) {
        return saveCompressed(Bitmap.CompressFormat.JPEG, bitmap, file);
    }

    public static boolean savePng(Bitmap bitmap, String path) {
        return saveCompressed(Bitmap.CompressFormat.PNG, bitmap, new File(path));
    }

    public static boolean saveCompressed(Bitmap.CompressFormat format, Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Re-encodes a JPEG at falling quality until it is under 300 KB (or quality 10). */
    public static boolean compressBelow300K(File file) {
        if (file == null || !file.exists() || file.length() <= MAX_UPLOAD_BYTES) {
            return file != null && file.exists();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return false;
        }
        int quality = 90;
        byte[] data;
        do {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            data = bos.toByteArray();
            quality -= 10;
        } while (data.length > MAX_UPLOAD_BYTES && quality >= 10);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        try {
            return Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Crops the centre of src to the aspect ratio width:height and scales it to that size; null or
     * an empty size gives src back. recycle drops src when a new bitmap was made.
     */
    public static Bitmap cropBitmapSafe(Bitmap src, boolean recycle, boolean filterNone, int width, int height) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        Bitmap result = cropBitmap(src, !filterNone, width, height);
        if (recycle && result != src && !src.isRecycled()) {
            src.recycle();
        }
        return result;
    }

    public static Bitmap cropBitmap(Bitmap src, boolean filter, int width, int height) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        if (srcW == width && srcH == height) {
            return src;
        }
        float scale = Math.max((float) width / srcW, (float) height / srcH);
        int cropW = Math.min(srcW, Math.round(width / scale));
        int cropH = Math.min(srcH, Math.round(height / scale));
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / cropW, (float) height / cropH);
        return Bitmap.createBitmap(src, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH, matrix, filter);
    }

    public static Bitmap decodeBase64(String base64) {
        if (base64 == null) {
            return null;
        }
        int comma = base64.indexOf("base64,");
        String body = comma >= 0 ? base64.substring(comma + 7) : base64;
        byte[] data = Base64.decode(body, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static String toBase64DataUri(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return "data:image/jpeg;base64," + Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    public static BitmapFactory.Options getBitMapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** Decodes path so that its longer side is about maxSide; rotate applies the EXIF rotation. */
    public static Bitmap decodeSampledFile(String path, int maxSide, boolean rotate) {
        BitmapFactory.Options options = getBitMapOptions(path);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (maxSide > 0 && longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && rotate) {
            int degree = readPictureDegree(path);
            if (degree != 0) {
                bitmap = rotateBitmap(degree, bitmap);
            }
        }
        return bitmap;
    }

    /** Decodes path no larger than twice the screen-ish size of 1080 on its shorter side. */
    public static Bitmap decodeScaledFile(String path) {
        return decodeSampledFile(path, 2160, false);
    }

    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return getRotationDegree(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getRotationDegree(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Bitmap rotateFile(int degree, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : rotateBitmap(degree, bitmap);
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, double height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, (int) Math.round(height)), true);
    }

    /** Encodes bitmap at falling quality until it fits maxBytes or quality reaches minQuality. */
    public static byte[] compressToSize(Bitmap bitmap, Bitmap.CompressFormat format, int maxBytes, int minQuality) {
        int quality = 100;
        byte[] data;
        do {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(format, quality, bos);
            data = bos.toByteArray();
            quality -= 10;
        } while (data.length > maxBytes && quality >= Math.max(minQuality, 0));
        return data;
    }

    /**
     * Draws watermark into a copy of src at the bottom-left as the phone was held, as the decorate
     * page's watermark view shows it. direction is the page's phoneDirection: 1 (held upright)
     * bottom-left, 2 bottom-right turned -90, 3 top-right turned -180, 0 top-left turned -270;
     * other values top-left, unturned.
     */
    public static Bitmap addWatermark(Bitmap src, Bitmap watermark, int direction) {
        if (src == null || watermark == null) {
            return src;
        }
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Bitmap mark = rotateBitmap(direction >= 0 && direction <= 3 ? (1 - direction) * 90 : 0, watermark);
        int margin = Math.max(1, Math.min(result.getWidth(), result.getHeight()) / 40);
        float left;
        float top;
        switch (direction) {
            case 1:
                left = margin;
                top = result.getHeight() - mark.getHeight() - margin;
                break;
            case 2:
                left = result.getWidth() - mark.getWidth() - margin;
                top = result.getHeight() - mark.getHeight() - margin;
                break;
            case 3:
                left = result.getWidth() - mark.getWidth() - margin;
                top = margin;
                break;
            default:
                left = margin;
                top = margin;
                break;
        }
        canvas.drawBitmap(mark, left, top, null);
        return result;
    }
}
