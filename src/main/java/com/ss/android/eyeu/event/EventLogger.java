package com.ss.android.eyeu.event;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

/** The older app's event log: each event with its parameters goes to the app log. */
public class EventLogger {

    public static void logEvent(String event, JSONObject params) {
        AppLog.onEventV3(event, params);
    }
}
