/*
 * Bitmap helpers for sharing: scaling, saving to a file, and center-cropping to a target aspect
 * ratio with an optional circular mask. Saving a JPEG from an ARGB_8888 bitmap first goes through
 * ShareManager.handleImage. It falls back to in-memory compression plus writeBytesToFile only when
 * that call does not return 0. Scaling goes through createBitmap, which retries once after an
 * OutOfMemoryError, while cropBitmap catches that error and hands back the uncropped source.
 */
package com.lm.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.lm.components.share.util.ShareLog;
import com.lm.components.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareBitmapUtils {
    /**
     * Uses separate x and y factors, so the whole source is stretched to about newWidth by
     * newHeight. For example, 200x100 to 100x100 gives scaleW 0.5 and scaleH 1.0. The full source
     * size is passed as the region, so nothing is cropped.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double newWidth, double newHeight) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scaleW = (float) newWidth / width;
        float scaleH = (float) newHeight / height;
        matrix.postScale(scaleW, scaleH);
        return createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    public static boolean saveBitmap(Bitmap bmp, File file) {
        return saveBitmap(bmp, file, Bitmap.CompressFormat.JPEG);

    }

    public static boolean saveBitmap(Bitmap bmp, File file, Bitmap.CompressFormat format) {
        if (bmp == null || file == null) {
            ShareLog.e("ShareBitmapUtils", "bmp or file is null");
            return false;
        }

        // ShareManager is tried only for JPEG on ARGB_8888 at quality 100, and only a return of 0
        // counts as success. Any other result falls through to compress-and-write.
        if (Bitmap.CompressFormat.JPEG == format
                && Bitmap.Config.ARGB_8888 == bmp.getConfig()
                && ShareManager.getInstance().handleImage(bmp, 100, file.getAbsolutePath()) == 0) {
            return true;
        }

        // Encodes fully into memory first, so the file is opened only once the bytes exist.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(format, 100, baos);
        return writeBytesToFile(baos.toByteArray(), file);
    }

    /**
     * Returns true only when write and flush both finish; an IOException is logged with the path
     * and yields false, and the stream is closed in finally either way.
     */
    public static boolean writeBytesToFile(byte[] b, File file) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            fos.write(b);
            fos.flush();
            return true;
        } catch (IOException e) {
            String errLog = "save file error for file is null";
            if (file != null) {
                errLog = "save file error:" + file.getAbsolutePath();
            }
            ShareLog.e("ShareBitmapUtils", errLog, e);
        } finally {
            IOUtils.safeClose(fos);
        }

        return false;
    }

    /**
     * On OutOfMemoryError this requests GC and finalization, then retries once; a second
     * OutOfMemoryError is thrown to the caller.
     */
    public static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h,Matrix m, boolean filter) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(src, 0, 0, w, h, m, true);
        } catch (OutOfMemoryError ex) {
            System.gc();
            System.runFinalization();
            result = Bitmap.createBitmap(src, 0, 0, w, h, m, true);
        }
        return result;
    }

    public static Bitmap cropBitmap(Bitmap src, boolean isReduce, int newW, int newH) {

        return cropBitmap(src, isReduce, false, newW, newH);
    }

    /**
     * On OutOfMemoryError the untouched source is returned, so callers may get a bitmap of the
     * wrong size or aspect.
     */
    public static Bitmap cropBitmap(Bitmap src, boolean isReduce, boolean withRoundCorner, int newW, int newH) {
        try {
            return cropBitmapCore(src, isReduce, withRoundCorner, newW, newH);
        } catch (OutOfMemoryError e) {
            return src;
        }

    }

    /**
     * Picks a centered crop with ratio newW:newH by comparing cross products; the branches
     * together cover every width and height combination, and integer division rounds the cropped
     * side down.
     */
    private static Bitmap cropBitmapCore(Bitmap src, boolean isReduce, boolean withRoundCorner, int newW, int newH) {
        if(src == null) {
            ShareLog.e("ShareBitmapUtils", "can't crop a null bitmap");
            return null;
        }


        int originW = src.getWidth();
        int originH = src.getHeight();

        Bitmap abandon = null;
        ShareLog.d("ShareBitmapUtils", "crop bitmap, not need crop? " + (originH * newW == originW * newH));

        // 如果宽高比一样，直接返回原图
        if (originH * newW == originW * newH) {
            // Equal cross products mean equal ratios, so the source is reused without a copy.
            abandon = src;
        } else if (originW >= newW && originH <= newH) { // 原图宽大高小，直接裁剪宽度
            // Keeps the full height and trims the width: 800x300 into 400x400 gives w 300 at x
            // offset 250.
            int w = originH * newW / newH;
            abandon = Bitmap.createBitmap(src, (originW - w) / 2, 0, w, originH, null, false);
        } else if (originH >= newH && originW >= newW) { // 原图长宽都大，寻找最大边，以最大边为基准，居中裁剪
            // For 1000x500 into 400x400, 0.5 < 1.0, so the width is trimmed to 500, starting at x
            // 250.
            if (originH * 1.0 / originW < newH * 1.0 / newW) {
                // 宽度相对大，裁剪宽度
                int w = originH * newW / newH;
                abandon = Bitmap.createBitmap(src, (originW - w) / 2, 0, w, originH, null, false);
            } else {
                // 高度相对大，裁剪高度
                int h = originW * newH / newW;
                abandon = Bitmap.createBitmap(src, 0, (originH - h) / 2, originW, h, null, false);
            }
        } else if (originH <= newH && originW <= newW) {    // 原图长宽都小，裁剪目标图片中的最大区域
            // Crops inside the small source rather than enlarging it. With equal ratios excluded
            // above, the second test is the exact complement of the first, so one inner branch
            // always runs.
            if (originH * 1.0 / originW > newH * 1.0 / newW) {
                // 高度相对大，裁剪高度
                int h = originW * newH / newW;
                abandon = Bitmap.createBitmap(src, 0, (originH - h) / 2, originW, h, null, false);
            } else if (originH * 1.0 / newH < originW * 1.0 / newW) {
                // 宽度相对大，裁剪宽度
                int w = originH * newW / newH;
                abandon = Bitmap.createBitmap(src, (originW - w) / 2, 0, w, originH, null, false);
            }
        } else if (originH > newH && originW < newW) { // 原图高则直接裁剪高度
            int h = originW * newH / newW;
            abandon = Bitmap.createBitmap(src, 0, (originH - h) / 2, originW, h, null, false);
        }

        if (isReduce) {
            // Only this step makes the output exactly newW x newH; otherwise the cropped size is
            // kept.
            abandon = Bitmap.createScaledBitmap(abandon, newW, newH, true);
        }

        if (withRoundCorner && abandon != null) {
            Bitmap output = Bitmap.createBitmap(abandon.getWidth(), abandon
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, abandon.getWidth(), abandon
                    .getHeight());

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawARGB(0, 0, 0, 0);
            // Radius is half the width, so a square crop becomes a full disc and a wider crop is
            // clipped at top and bottom.
            canvas.drawCircle(abandon.getWidth() / 2, abandon.getHeight() / 2,
                    abandon.getWidth() / 2, paint);
            // SRC_IN keeps bitmap pixels only where the circle was painted on the transparent
            // canvas.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(abandon, rect, rect, paint);

            abandon = output;

        }
        ShareLog.d("ShareBitmapUtils", "createScaleBitmap targetWidth: " + newW + " targetHeight: " + newH);
        return abandon;
    }

}
