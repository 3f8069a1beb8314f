/*
 * Stand-in for the media library's native scaler (ffmpeg swscale over JNI, not served): a context
 * handle per size pair; a scale copies as many bytes as fit, without converting.
 */
package com.lemon.media.widget;

import java.util.concurrent.atomic.AtomicLong;

public class MediaNativeConverter {
    private static final AtomicLong NEXT = new AtomicLong(1);

    public static long createSwsContext(int srcWidth, int srcHeight, int srcFormat, int dstWidth,
                                        int dstHeight, int dstFormat) {
        return NEXT.getAndIncrement();
    }

    public static int swsScale(long context, byte[] src, int[] srcLinesize, byte[] dst, int[] dstLinesize) {
        if (context == 0 || src == null || dst == null) {
            return -1;
        }
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
        return 0;
    }

    public static void releaseSwsContext(long context) {
    }
}
