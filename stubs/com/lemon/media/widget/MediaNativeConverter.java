/*
 * Stand-in for the media library's native scaler (ffmpeg swscale over JNI, not served). The work
 * is plain arithmetic, so it is done here: a context keeps the two sizes and formats (1: RGBA, four
 * bytes a pixel, rows srcLinesize[0] long; 2: planar YUV420P, Y then U and V at half size, BT.601
 * video range, packed at the context's width), and a scale takes the nearest source pixel.
 */
package com.lemon.media.widget;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MediaNativeConverter {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, int[]> CONTEXTS = new ConcurrentHashMap<>();

    public static long createSwsContext(int srcWidth, int srcHeight, int srcFormat, int dstWidth,
                                        int dstHeight, int dstFormat) {
        if (srcFormat != 1 || (dstFormat != 1 && dstFormat != 2) || srcWidth <= 0 || srcHeight <= 0
                || dstWidth <= 0 || dstHeight <= 0) {
            return 0;
        }
        long context = NEXT.getAndIncrement();
        CONTEXTS.put(context, new int[]{srcWidth, srcHeight, dstWidth, dstHeight, dstFormat});
        return context;
    }

    public static int swsScale(long context, byte[] src, int[] srcLinesize, byte[] dst, int[] dstLinesize) {
        int[] c = CONTEXTS.get(context);
        if (c == null || src == null || dst == null) {
            return -1;
        }
        int srcStride = srcLinesize != null && srcLinesize.length > 0 && srcLinesize[0] > 0 ? srcLinesize[0] : c[0] * 4;
        int w = c[2];
        int h = c[3];
        int chromaWidth = (w + 1) / 2;
        int uPlane = w * h;
        int vPlane = uPlane + chromaWidth * ((h + 1) / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int in = (int) ((long) y * c[1] / h) * srcStride + (int) ((long) x * c[0] / w) * 4;
                if (c[4] == 1) {
                    System.arraycopy(src, in, dst, (y * w + x) * 4, 4);
                    continue;
                }
                int r = src[in] & 0xff;
                int g = src[in + 1] & 0xff;
                int b = src[in + 2] & 0xff;
                dst[y * w + x] = (byte) Math.round(16 + 0.257f * r + 0.504f * g + 0.098f * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = (y / 2) * chromaWidth + x / 2;
                    dst[uPlane + chroma] = (byte) Math.round(128 - 0.148f * r - 0.291f * g + 0.439f * b);
                    dst[vPlane + chroma] = (byte) Math.round(128 + 0.439f * r - 0.368f * g - 0.071f * b);
                }
            }
        }
        return 0;
    }

    public static void releaseSwsContext(long context) {
        CONTEXTS.remove(context);
    }
}
