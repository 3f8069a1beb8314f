/*
 * Forwards debug and error messages to the static logger when one is set and discards them while
 * it is null.
 */
package com.lm.components.report.util;

import com.lm.components.report.ReportLogger;

public class ReportLog {
    private static ReportLogger logger;

    public static void d(String tag, String msg) {
        if (logger != null) {
            logger.logD(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logger != null) {
            logger.logE(tag, msg);
        }
    }
}
