package com.lm.components.log;

import android.util.Log;

/**
 * Formats log lines and hands them to the backend that LogInstanceFactory set up (and to logcat
 * while none is set).
 */
public final class LogHelper {

    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;

    private static volatile Logger2 sLogger;

    private LogHelper() {
    }

    static void setLogger(Logger2 logger) {
        sLogger = logger;
    }

    private static void log(int level, String tag, String format, Object... args) {
        String text = format;
        if (format != null && args != null && args.length > 0) {
            try {
                text = String.format(format, args);
            } catch (RuntimeException e) {
                text = format;
            }
        }
        if (text == null) {
            text = "";
        }
        Logger2 logger = sLogger;
        if (logger != null) {
            logger.log(level, tag, text);
        } else {
            Log.println(Log.VERBOSE + level, tag, text);
        }
    }

    public static void v(String tag, String format, Object... args) {
        log(VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(ERROR, tag, format, args);
    }

    public static void flush(boolean sync) {
        Logger2 logger = sLogger;
        if (logger != null) {
            logger.flush(sync);
        }
    }
}
