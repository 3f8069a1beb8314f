package com.ss.android.eyeu.common.stats.event;

/**
 * The chat widgets' name for the older app's event log (com.ss.android.eyeu.event.EventLogger).
 */
public class EventLogger extends com.ss.android.eyeu.event.EventLogger {
}
