/* Stand-in for the JNI wrapper of the native YUV converters, com.lemon.media.widget.YUVNativeUtils.
 * The conversion is plain arithmetic, so it is done here: planar I420 (Y, then U and V at half
 * size) to RGBA bytes, BT.601 video range (YUV420P) or full range (YUVJ420P). dstStride is the
 * destination row length in pixels. */
package com.lemon.media.widget;

public class YUVNativeUtils {

    public static void YUV420PtoRGBA(byte[] src, int width, int height, byte[] dst, int dstStride) {
        convert(src, width, height, dst, dstStride, false);
    }

    public static void YUVJ420PtoRGBA(byte[] src, int width, int height, byte[] dst, int dstStride) {
        convert(src, width, height, dst, dstStride, true);
    }

    private static void convert(byte[] src, int width, int height, byte[] dst, int dstStride, boolean fullRange) {
        int ySize = width * height;
        int chromaWidth = (width + 1) / 2;
        int uOffset = ySize;
        int vOffset = ySize + chromaWidth * ((height + 1) / 2);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = src[row * width + col] & 0xff;
                int chroma = (row / 2) * chromaWidth + col / 2;
                int u = (src[uOffset + chroma] & 0xff) - 128;
                int v = (src[vOffset + chroma] & 0xff) - 128;
                float luma = fullRange ? y : 1.164f * (y - 16);
                float vr = fullRange ? 1.402f : 1.596f;
                float ug = fullRange ? 0.344f : 0.392f;
                float vg = fullRange ? 0.714f : 0.813f;
                float ub = fullRange ? 1.772f : 2.017f;
                int out = (row * dstStride + col) * 4;
                dst[out] = clamp(luma + vr * v);
                dst[out + 1] = clamp(luma - ug * u - vg * v);
                dst[out + 2] = clamp(luma + ub * u);
                dst[out + 3] = (byte) 0xff;
            }
        }
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
