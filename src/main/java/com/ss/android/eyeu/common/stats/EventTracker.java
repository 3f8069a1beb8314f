package com.ss.android.eyeu.common.stats;

import com.ss.android.eyeu.event.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account screens' events: each goes to the older app's event log.
 */
public class EventTracker {

    public static void track(String event) {
        EventLogger.onEvent(event);
    }

    public static void trackEvent(String event) {
        EventLogger.onEvent(event);
    }

    /** The chat screen's events with one value, logged as the event's "label". */
    public static void trackEvent(String event, String label) {
        JSONObject params = new JSONObject();
        try {
            params.put("label", label);
        } catch (JSONException ignored) {
        }
        EventLogger.logEvent(event, params);
    }
}
