package com.ss.android.eyeu.event;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** The older app's event log: each event with its parameters goes to the app log as a v3 event. */
public class EventLogger {

    public static void logEvent(String event, JSONObject params) {
        AppLog.onEventV3(event, params);
    }

    /** an event with one parameter */
    public static void log(String event, String key, String value) {
        JSONObject params = new JSONObject();
        try {
            params.put(key, value);
        } catch (JSONException e) {
            // a string value always goes in
        }
        logEvent(event, params);
    }

    public static void onEvent(String event) {
        AppLogNewUtils.onEventV3(event, new JSONObject());
    }

    public static void onEvent(String event, String key, String value) {
        log(event, key, value);
    }

    public static void onEvent(String event, JSONObject params) {
        logEvent(event, params);
    }

    public static void onEventWithParams(String event, JSONObject params) {
        logEvent(event, params);
    }
}
