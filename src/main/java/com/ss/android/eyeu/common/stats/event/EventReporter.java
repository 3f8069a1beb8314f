package com.ss.android.eyeu.common.stats.event;

/**
 * The chat screens' name for the older app's event log (com.ss.android.eyeu.event.EventLogger).
 */
public class EventReporter extends com.ss.android.eyeu.event.EventLogger {
}
