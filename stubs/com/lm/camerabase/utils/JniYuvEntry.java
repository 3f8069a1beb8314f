/*
 * Stand-in for the camera core's JNI wrapper of the yuv library's RGBA helpers: the row flip and
 * the copy into a bitmap are done in plain Java.
 */
package com.lm.camerabase.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class JniYuvEntry {

    /** A negative height flips the rows of the RGBA image in place. */
    public static void invertRgba(byte[] rgba, int width, int height) {
        if (height >= 0) {
            return;
        }
        int rows = -height;
        int stride = width * 4;
        byte[] row = new byte[stride];
        for (int top = 0, bottom = rows - 1; top < bottom; top++, bottom--) {
            System.arraycopy(rgba, top * stride, row, 0, stride);
            System.arraycopy(rgba, bottom * stride, rgba, top * stride, stride);
            System.arraycopy(row, 0, rgba, bottom * stride, stride);
        }
    }

    public static void copyPixelsFromPBOByteBuffer(Bitmap bitmap, ByteBuffer data, int size) {
        data.position(0);
        bitmap.copyPixelsFromBuffer(data);
    }
}
