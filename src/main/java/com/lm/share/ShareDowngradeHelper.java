/*
 * Applies a server-style JSON config by forwarding "time_interval" to ShareStrategyDowngrade.
 */
package com.lm.share;

import android.util.Log;

import org.json.JSONObject;

public class ShareDowngradeHelper {

    private static final String TAG = "ShareDowngradeHelper";

    public static void applyConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        Log.e(TAG, "jsonObject: " + jsonObject.toString());
        // optLong yields 0 when the key is missing or non-numeric, so such configs are ignored
        // below.
        long timeInterval = jsonObject.optLong("time_interval");
        if (timeInterval < 1) {
            return;
        }
        ShareStrategyDowngrade.setPullInterval(timeInterval);
    }
}
