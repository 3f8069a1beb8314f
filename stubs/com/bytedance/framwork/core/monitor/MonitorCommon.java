/* Stand-in for the Slardar/APM monitor SDK's MonitorCommon (init with the header, common-params
 * callback and report/config URLs). Keeps what it is given; sends nothing. */
package com.bytedance.framwork.core.monitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MonitorCommon {

    /** Supplies the values sent with every report. */
    public interface CommonParamsProvider {
        Map<String, String> getCommonParams();

        String getSessionId();

        long getUid();
    }

    private static volatile JSONObject sHeader;
    private static volatile CommonParamsProvider sProvider;
    private static volatile List<String> sConfigUrls = Collections.emptyList();
    private static volatile List<String> sReportUrls = Collections.emptyList();

    private MonitorCommon() {
    }

    public static void init(Context context, JSONObject header, CommonParamsProvider provider) {
        sHeader = header;
        sProvider = provider;
    }

    public static void setConfigUrls(List<String> urls) {
        sConfigUrls = new ArrayList<>(urls);
    }

    public static void setReportUrls(List<String> urls) {
        sReportUrls = new ArrayList<>(urls);
    }

    public static JSONObject getHeader() {
        return sHeader;
    }

    public static CommonParamsProvider getProvider() {
        return sProvider;
    }

    public static List<String> getConfigUrls() {
        return sConfigUrls;
    }

    public static List<String> getReportUrls() {
        return sReportUrls;
    }
}
