/* Stand-in for the Slardar/APM monitor SDK's MonitorUtils (API stats, traces, custom logs).
 * Keeps each report in memory (getReports) instead of sending it. A log type is switched on once the
 * monitor is set up (MonitorCommon.init); a debug_ type only while the app keeps it in debug mode. */
package com.bytedance.framwork.core.monitor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MonitorUtils {

    private static final List<JSONObject> REPORTS = new ArrayList<>();
    private static volatile boolean sDebug;

    private MonitorUtils() {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void monitorApiSample(long beginTime, long duration, String url, String ip,
                                        String traceCode, int status, JSONObject ext) {
        keep("api_all", url, status, ext);
    }

    public static void monitorApiError(long beginTime, long duration, String url, String ip,
                                       String traceCode, int status, JSONObject ext) {
        keep("api_error", url, status, ext);
    }

    public static void monitorLog(String type, JSONObject log) {
        keep(type, null, 0, log);
    }

    public static void monitorDuration(String serviceName, JSONObject duration, JSONObject extra) {
        keep(serviceName, null, 0, duration);
    }

    public static void monitorStatusAndDuration(String serviceName, int status, JSONObject duration, JSONObject extra) {
        keep(serviceName, null, status, duration);
    }

    public static boolean getLogTypeSwitch(String type) {
        return MonitorCommon.sHeader != null && (sDebug || !type.startsWith("debug_"));
    }

    public static List<JSONObject> getReports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    private static void keep(String type, String url, int status, JSONObject ext) {
        JSONObject o = new JSONObject();
        try {
            o.put("log_type", type);
            o.put("url", url);
            o.put("status", status);
            o.put("extra", ext);
        } catch (org.json.JSONException ignored) {
        }
        synchronized (REPORTS) {
            REPORTS.add(o);
        }
    }
}
