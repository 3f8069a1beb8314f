package com.ss.android.eyeu.common.event;

/** A share event: what was shared (e.g. sticker) and where it went. */
public class ShareEventLogger {
    public static void logEvent(String source, String label) {
        EventLogger.logEvent("share", source, label);
    }

    public static void log(String source, String label) {
        logEvent(source, label);
    }
}
