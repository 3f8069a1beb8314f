/*
 * Holds the status code and parsed JSON body that a report upload returns.
 */
package com.bytedance.frameworks.core.monitor.report;

import org.json.JSONObject;

public class SendResponse {

    public int code;
    public JSONObject body;
}
