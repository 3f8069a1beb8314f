package com.ss.android.eyeu.common.event;

import org.json.JSONException;
import org.json.JSONObject;

/** The edit screens' events (category, tag, label), on the older app's event log. */
public class EventLogger {
    public static void logEvent(String category, String tag, String label) {
        JSONObject params = new JSONObject();
        try {
            params.put("tag", tag);
            params.put("label", label);
        } catch (JSONException ignored) {
        }
        com.ss.android.eyeu.event.EventLogger.logEvent(category, params);
    }

    public static void log(String category, String tag, String label) {
        logEvent(category, tag, label);
    }
}
