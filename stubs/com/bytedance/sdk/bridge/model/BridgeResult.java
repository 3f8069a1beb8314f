/* Stand-in for the JS bridge SDK (com.bytedance.sdk.bridge, not served): the answer to a JS call. No JS side reads it here, so it holds nothing. */
package com.bytedance.sdk.bridge.model;

import org.json.JSONObject;

public class BridgeResult {

    private BridgeResult() {
    }

    public static BridgeResult createSuccessResult(JSONObject data) {
        return new BridgeResult();
    }
}
