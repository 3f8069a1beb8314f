/* Stand-in for the JS bridge SDK (com.bytedance.sdk.bridge, not served): the answer to a JS call, a code with its data as JSON. */
package com.bytedance.sdk.bridge.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeResult {
    public static final int CODE_SUCCESS = 1;

    private final int code;
    private final JSONObject data;

    private BridgeResult(int code, JSONObject data) {
        this.code = code;
        this.data = data;
    }

    public static BridgeResult createSuccessResult(JSONObject data) {
        return new BridgeResult(CODE_SUCCESS, data);
    }

    public int getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("data", data);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
