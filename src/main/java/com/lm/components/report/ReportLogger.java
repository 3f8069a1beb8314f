package com.lm.components.report;

/**
 * A logging sink with a debug level and an error level, each taking a tag and a message.
 */
public interface ReportLogger {

    void logD(String tag, String msg);

    void logE(String tag, String msg);
}
