package com.lm.components.log;

import android.util.Log;

/**
 * The app's log calls; lines go through LogHelper.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void d(String tag, String format, Object... args) {
        LogHelper.d(tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        LogHelper.i(tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        LogHelper.e(tag, format, args);
    }

    public static void logException(String tag, Throwable t) {
        LogHelper.e(tag, "%s", Log.getStackTraceString(t));
    }
}
