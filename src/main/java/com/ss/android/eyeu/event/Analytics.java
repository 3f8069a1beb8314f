package com.ss.android.eyeu.event;

import org.json.JSONException;
import org.json.JSONObject;

/** The older app's event calls of the gallery: each goes to EventLogger's log. */
public class Analytics {
    public static void onEvent(String event) {
        EventLogger.onEvent(event);
    }

    public static void onEvent(String event, String key, Object value) {
        JSONObject params = new JSONObject();
        try {
            params.put(key, value);
        } catch (JSONException ignored) {
        }
        EventLogger.logEvent(event, params);
    }
}
