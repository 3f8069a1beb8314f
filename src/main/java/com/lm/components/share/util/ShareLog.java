/*
 * Forwards log calls to a single static LogSink; until setLogSink is given a non-null sink, every
 * message is silently dropped.
 */
package com.lm.components.share.util;

/**
 * Share logs
 * 日志需要现实实现
 *
 */
public class ShareLog {
    private static LogSink logSink;

    public static void setLogSink(LogSink logSink) {
        ShareLog.logSink = logSink;
    }

    /**
     * Log an error
     */
    public static void e(String tag, String content, Object... args) {
        // String.format runs before the sink check, so formatting costs time even with no sink,
        // and a bad pattern throws. Two-argument calls resolve to the non-varargs overload and
        // pass through unformatted.
        e(tag, String.format(content, args));
    }

    /**
     * Log an error
     */
    public static void e(final String tag, final String content) {
        if (logSink != null) {
            logSink.e(tag, content);
        }
    }

    /**
     * Log debug
     */
    public static void d(final String tag, final String content) {
        if (logSink != null) {
            logSink.d(tag, content);
        }
    }

    /**
     * Log info
     */
    public static void i(String tag, String content, Object... args) {
        i(tag, String.format(content, args));
    }

    /**
     * Log info
     */
    public static void i(final String tag, final String content) {
        if (logSink != null) {
            logSink.i(tag, content);
        }
    }

}
