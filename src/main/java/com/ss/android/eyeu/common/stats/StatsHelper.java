package com.ss.android.eyeu.common.stats;

import com.ss.android.eyeu.event.EventLogger;

import org.json.JSONObject;

/**
 * The video page's events with their parameters, into the older app's event log.
 */
public class StatsHelper {

    public static void onEvent(String event, JSONObject params) {
        EventLogger.logEvent(event, params);
    }
}
