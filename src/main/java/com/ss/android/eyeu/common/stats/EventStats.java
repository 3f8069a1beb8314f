package com.ss.android.eyeu.common.stats;

import com.ss.android.eyeu.event.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events of one category (chat, friend): each goes to the older app's event log with its category.
 */
public class EventStats {
    public static final EventStats chatStats = new EventStats("chat");
    public static final EventStats friendStats = new EventStats("friend");

    private final String category;

    private EventStats(String category) {
        this.category = category;
    }

    public void onEvent(String event) {
        JSONObject params = new JSONObject();
        try {
            params.put("category", category);
        } catch (JSONException ignored) {
        }
        EventLogger.logEvent(event, params);
    }
}
