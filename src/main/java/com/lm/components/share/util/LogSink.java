package com.lm.components.share.util;

/**
 * Implemented by the host app so that ShareLog output reaches its logger.
 */
public interface LogSink {
    /**
     * Log an error
     */
    void e(String tag, String content);

    /**
     * Log debug
     */
    void d(String tag, String content);

    /**
     * Log info
     */
    void i(String tag, String content);
}
