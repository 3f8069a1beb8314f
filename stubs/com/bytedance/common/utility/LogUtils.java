/* Stand-in for the maker's utility SDK LogUtils: the same lines as its Logger. */
package com.bytedance.common.utility;

public final class LogUtils {

    private LogUtils() {
    }

    public static void debug(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
