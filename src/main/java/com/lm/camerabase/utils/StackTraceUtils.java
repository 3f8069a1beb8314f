package com.lm.camerabase.utils;

/**
 * The calling thread's stack as text, for GL error logs; also small text and stream helpers.
 */
public class StackTraceUtils {

    /**
     * skipSelf leaves out the frames of getStackTrace and Thread.getStackTrace themselves.
     */
    public static String getStackTrace(boolean skipSelf) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (int i = skipSelf ? 2 : 0; i < elements.length; i++) {
            sb.append("    at ").append(elements[i]).append('\n');
        }
        return sb.toString();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void safeClose(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (java.io.IOException ignored) {
        }
    }
}
