package com.ss.eyeu.share.core.stats.report;

import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports that a share or login flow started, by its type, as an app-log v3 event "share_report".
 */
public class ShareReporter {

    public static void report(int type) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
        } catch (JSONException e) {
            // a plain int always goes in
        }
        AppLogNewUtils.onEventV3("share_report", params);
    }
}
