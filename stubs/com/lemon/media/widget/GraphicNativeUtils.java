/* Stand-in for the JNI wrapper of GraphicBuffer pixel reads, com.lemon.media.widget.GraphicNativeUtils.
 * The native library is not there: no buffer is made (id 0) and nothing is read. */
package com.lemon.media.widget;

import java.nio.ByteBuffer;

public class GraphicNativeUtils {

    public static long initGraphicBuffer(int width, int height) {
        return 0L;
    }

    public static long wrapGraphicBuffer(int width, int height, long graphicBuffer) {
        return 0L;
    }

    public static int readGraphicBuffer(long bufferId, ByteBuffer buffer, int width, int height) {
        return -1;
    }

    public static void destroyGraphicBuffer(long bufferId) {
    }
}
