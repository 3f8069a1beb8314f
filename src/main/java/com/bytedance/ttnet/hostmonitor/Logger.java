package com.bytedance.ttnet.hostmonitor;

/**
 * Logger is a proxy that redirects the static call to an actual delegate.
 */
public class Logger {
    /**
     * The level is fixed once, when the holder first builds the instance. Later changes to the
     * utility debug flag have no effect. No setter exists, so every call reaches this delegate.
     */
    private Logger() {
        if (com.bytedance.common.utility.Logger.debug()) {
            level = LogLevel.DEBUG;
        } else {
            level = LogLevel.OFF;
        }
        delegate = new DefaultLoggerDelegate();
    }

    /**
     * Log an error.
     *
     * @param tag     The tag to use.
     * @param message The message to log.
     */
    public static void error(final String tag, final String message) {
         // Filtering depends on the declaration order of LogLevel. A message passes when the
         // current level sorts at or before its own level, so OFF blocks everything.
         if (LoggerHolder.INSTANCE.level.compareTo(LogLevel.ERROR) <= 0) {
             LoggerHolder.INSTANCE.delegate.error(tag, message);
        }
    }

    /**
     * Log an error and log the specified exception's stack trace.
     *
     * @param tag     The tag to use.
     * @param message The message to log.
     * @param e       The exception that should be logged.
     */
    public static void errorWithThrowable(final String tag, final String message, final Throwable e) {
         if (LoggerHolder.INSTANCE.level.compareTo(LogLevel.ERROR) <= 0) {
            LoggerHolder.INSTANCE.delegate.errorWithThrowable(tag, message, e);
        }
    }

    /**
     * Log an info.
     *
     * @param tag The tag to use.
     * @param message The message to log.
     */
    public static void info(final String tag, final String message) {
        if (LoggerHolder.INSTANCE.level.compareTo(LogLevel.INFO) <= 0) {
            LoggerHolder.INSTANCE.delegate.info(tag, message);
        }
    }

    /**
     * Log a debug level message.
     *
     * @param tag     The tag to use.
     * @param message The message to log.
     */
    public static void debug(final String tag, final String message) {
        if (LoggerHolder.INSTANCE.level.compareTo(LogLevel.DEBUG) <= 0) {
            LoggerHolder.INSTANCE.delegate.debug(tag, message);
        }
    }

    public interface LoggerDelegate {
        /**
         * Log an error.
         *
         * @param tag     The tag to use.
         * @param message The message to log.
         */
        void error(String tag, String message);

        /**
         * Log an error level message and log the specified exception's stack trace.
         *
         * @param tag     The tag to use.
         * @param message The message to log.
         * @param e       The exception that should be logged.
         */
        void errorWithThrowable(String tag, String message, Throwable e);

        /**
         * Log an info level message.
         *
         * @param tag     The tag to use.
         * @param message The message to log.
         */
        void info(String tag, String message);

        /**
         * Log a debug level message.
         *
         * @param tag     The tag to use.
         * @param message The message to log.
         */
        void debug(String tag, String message);
    }

    /**
     * Keep the constants ordered from most to least verbose, because the static methods compare
     * them by this order.
     */
    public enum LogLevel{
        DEBUG, // debug and above
        INFO, // info and above
        ERROR, // error and above
        OFF,
    }

    private LogLevel level;
    private LoggerDelegate delegate;

    /**
     * The JVM builds INSTANCE once, on first access to this holder, and does so thread-safely, so
     * no locking is needed.
     */
    private static class LoggerHolder {
        private static final Logger INSTANCE = new Logger();
    }
}
