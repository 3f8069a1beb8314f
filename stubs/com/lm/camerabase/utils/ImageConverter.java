/*
 * Stand-in for the camera core's native image converter (a JNI wrapper of the yuv library):
 * it converts nothing and leaves the destination as it is.
 */
package com.lm.camerabase.utils;

public class ImageConverter {

    public void nv21RotateAndScaleToAbgrV2(byte[] src, int width, int height, int rotation,
                                           boolean mirror, byte[] dst, int dstWidth, int dstHeight) {
    }

    public void rgbaRotateAndScale(byte[] src, int width, int height, int rotation, boolean mirror,
                                   byte[] dst, int dstWidth, int dstHeight) {
    }
}
