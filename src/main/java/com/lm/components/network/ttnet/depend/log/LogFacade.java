/*
 * Static logging entry point that forwards debug and error messages to one shared AndroidLogger,
 * with a varargs debug overload that formats before forwarding.
 */
package com.lm.components.network.ttnet.depend.log;

import android.support.annotation.NonNull;

public class LogFacade {

    @NonNull
    private static AndroidLogger logger = new AndroidLogger();

    public static int d(String tag, String msg) {
        return logger.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return logger.e(tag, msg);
    }

    /**
     * Formats only when args is non-null; a null format with null args is logged as an empty
     * string.
     */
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
