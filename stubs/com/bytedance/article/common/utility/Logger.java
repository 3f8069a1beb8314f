/* Stand-in for the maker's utility SDK Logger (com.bytedance.article.common.utility): the same Logger as
 * com.bytedance.common.utility.Logger, to which each call goes on (one level for both). */
package com.bytedance.article.common.utility;

public final class Logger {

    private Logger() {
    }

    public static void setLogLevel(int level) {
        com.bytedance.common.utility.Logger.setLogLevel(level);
    }

    public static boolean debug() {
        return com.bytedance.common.utility.Logger.debug();
    }

    public static void debug(String tag, String msg) {
        com.bytedance.common.utility.Logger.debug(tag, msg);
    }

    public static void v(String tag, String msg) {
        com.bytedance.common.utility.Logger.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        com.bytedance.common.utility.Logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        com.bytedance.common.utility.Logger.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        com.bytedance.common.utility.Logger.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.bytedance.common.utility.Logger.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        com.bytedance.common.utility.Logger.e(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        com.bytedance.common.utility.Logger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        com.bytedance.common.utility.Logger.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        com.bytedance.common.utility.Logger.error(tag, msg);
    }
}
