/* Stand-in for the Slardar/APM monitor SDK's MonitorCommon (init with the header, common-params
 * callback and report/config URLs). Keeps the header it is set up with (MonitorUtils switches its
 * log types on once it is there); sends nothing. */
package com.bytedance.framwork.core.monitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public final class MonitorCommon {

    /** Supplies the values sent with every report. */
    public interface CommonParamsProvider {
        Map<String, String> getCommonParams();

        String getSessionId();

        long getUid();
    }

    static volatile JSONObject sHeader;

    private MonitorCommon() {
    }

    public static void init(Context context, JSONObject header, CommonParamsProvider provider) {
        sHeader = header;
    }

    public static void setConfigUrls(List<String> urls) {
    }

    public static void setReportUrls(List<String> urls) {
    }
}
