/*
 * Static logging front for the networking code that forwards to a replaceable LogDelegate, which
 * starts as a plain LogDelegate and is swapped by NetworkConfigHolder.setConfig.
 */
package com.lm.components.networks;

import android.support.annotation.NonNull;

public class NetworkLog {

    @NonNull
    private static LogDelegate logger = new LogDelegate();

    public static void setLogDelegate(@NonNull LogDelegate delegate) {
        logger = delegate;
    }

    public static int d(String tag, String msg) {
        return logger.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return logger.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return logger.e(tag, msg);
    }

    /**
     * The varargs overloads format only when args is non-null, and a null format with null args
     * logs an empty string. A call with a plain message and no args binds to the two-argument
     * overload instead.
     */
    public static void e(String tag, String format, Object... args) {
        if (args != null) {
            format = String.format(format, args);
        }

        if (format == null) {
            format = "";
        }

        logger.e(tag, format);
    }

    public static void i(String tag, String format, Object... args) {
        if (args != null) {
            format = String.format(format, args);
        }

        if (format == null) {
            format = "";
        }

        logger.i(tag, format);
    }

    public static void d(String tag, String format, Object... args) {
        if (args != null) {
            format = String.format(format, args);
        }

        if (format == null) {
            format = "";
        }

        logger.d(tag, format);
    }

}
