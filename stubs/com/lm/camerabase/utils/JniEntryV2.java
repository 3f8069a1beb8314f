/*
 * Stand-in for the camera core's JNI GL helper (glReadPixels into the bound pixel pack buffer,
 * offset 0, from native code): with no native library it reads nothing.
 */
package com.lm.camerabase.utils;

public class JniEntryV2 {

    public static void glReadPixels(int x, int y, int width, int height, int format, int type) {
    }
}
