/*
 * Contract for reporting network outcomes: failure and event calls carry a request's start and end
 * times, URL, method, channel, response code, an int and extra JSON, while named JSON events go
 * through reportJson.
 */
package com.lm.components.network.ttnet.depend.event;

import org.json.JSONObject;

public interface EventReporter {
    void reportFailure(long startTime, long endTime, String url, String method, String channel, int responseCode, int n, JSONObject extra);

    void reportEvent(long startTime, long endTime, String url, String method, String channel, int responseCode, int n, JSONObject extra);

    void reportJson(String eventName, JSONObject json);

    boolean getLogTypeSwitch(String logType);
}
