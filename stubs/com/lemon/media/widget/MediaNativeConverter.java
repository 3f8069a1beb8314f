package com.lemon.media.widget;

/**
 * Stand-in for the JNI wrapper of ffmpeg's swscale (libfumedia). A context only remembers the
 * destination size; swsScale copies as many source bytes as the destination holds, without
 * converting the pixel format or scaling.
 */
public class MediaNativeConverter {
    private static long sNextContext = 1;

    public static synchronized long createSwsContext(int srcWidth, int srcHeight, int srcFormat,
                                                     int dstWidth, int dstHeight, int dstFormat) {
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return 0L;
        }
        return sNextContext++;
    }

    public static int swsScale(long context, byte[] src, int[] srcLinesize, byte[] dst, int[] dstLinesize) {
        if (context == 0L) {
            return -1;
        }
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
        return 0;
    }

    public static void releaseSwsContext(long context) {
    }
}
