/*
 * Stand-in for the camera core's native image converter (a JNI wrapper of the yuv library). The
 * work is plain arithmetic, so it is done here: the source is rotated clockwise by the given
 * degrees, mirrored left to right when asked, and scaled (nearest pixel) to the destination size,
 * which is the size after the rotation. NV21 (Y, then V/U pairs at half size, BT.601 video range)
 * becomes the yuv library's ABGR, that is R, G, B, A bytes; RGBA stays RGBA.
 */
package com.lm.camerabase.utils;

public class ImageConverter {

    public void nv21RotateAndScaleToAbgrV2(byte[] src, int width, int height, int rotation,
                                           boolean mirror, byte[] dst, int dstWidth, int dstHeight) {
        convert(src, width, height, rotation, mirror, dst, dstWidth, dstHeight, true);
    }

    public void rgbaRotateAndScale(byte[] src, int width, int height, int rotation, boolean mirror,
                                   byte[] dst, int dstWidth, int dstHeight) {
        convert(src, width, height, rotation, mirror, dst, dstWidth, dstHeight, false);
    }

    private static void convert(byte[] src, int width, int height, int rotation, boolean mirror,
                                byte[] dst, int dstWidth, int dstHeight, boolean nv21) {
        int turns = ((rotation / 90) % 4 + 4) % 4;
        int rotatedWidth = turns % 2 == 0 ? width : height;
        int rotatedHeight = turns % 2 == 0 ? height : width;
        for (int dy = 0; dy < dstHeight; dy++) {
            for (int dx = 0; dx < dstWidth; dx++) {
                int rx = (int) ((long) dx * rotatedWidth / dstWidth);
                int ry = (int) ((long) dy * rotatedHeight / dstHeight);
                if (mirror) {
                    rx = rotatedWidth - 1 - rx;
                }
                int sx = turns == 0 ? rx : turns == 1 ? ry : turns == 2 ? width - 1 - rx : width - 1 - ry;
                int sy = turns == 0 ? ry : turns == 1 ? height - 1 - rx : turns == 2 ? height - 1 - ry : rx;
                int out = (dy * dstWidth + dx) * 4;
                if (nv21) {
                    float y = 1.164f * ((src[sy * width + sx] & 0xff) - 16);
                    int chroma = width * height + (sy / 2) * width + (sx / 2) * 2;
                    int v = (src[chroma] & 0xff) - 128;
                    int u = (src[chroma + 1] & 0xff) - 128;
                    dst[out] = clamp(y + 1.596f * v);
                    dst[out + 1] = clamp(y - 0.392f * u - 0.813f * v);
                    dst[out + 2] = clamp(y + 2.017f * u);
                    dst[out + 3] = (byte) 0xff;
                } else {
                    System.arraycopy(src, (sy * width + sx) * 4, dst, out, 4);
                }
            }
        }
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
