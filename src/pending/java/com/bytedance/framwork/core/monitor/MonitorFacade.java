/*
 * Collects monitoring records (logs, service status, performance, UI actions, API calls, timers
 * and counters), stamps common fields such as a timestamp on the calling thread, and posts the
 * rest of the work to AsyncWorker. Each posted task calls a save method that first checks
 * MonitorManager.getInstance(): with no manager the record is queued in MonitorRecorder, otherwise
 * the JSON gets log type, session id and network fields and goes to the manager's ReportSink with
 * a sampled flag taken from the manager's service, metric or log-type switches. An optional
 * MonitorListener is then told about the record. The static foreground flag reaches records
 * through appendCommonFields, and nearly every failure is caught and dropped.
 */
package com.bytedance.framwork.core.monitor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.apm.util.ApmLogger;
import com.bytedance.apm.util.AsyncWorker;
import com.bytedance.framwork.core.util.JsonUtils;
import com.bytedance.frameworks.core.monitor.ReportSink;
import com.ss.android.common.util.ToolUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MonitorFacade {
    /**
     * Services for which savePerformance adds the current process name and a main-process flag to
     * extra_status.
     */
    private static final List<String> processServices = Arrays.asList("cpu", "memory");
    /**
     * When true, the save methods write each record through ApmLogger; it is only read here,
     * through isDebug.
     */
    private static boolean sDebug;
    /**
     * Starts true and is mapped by appendCommonFields to front 0 for foreground and 1 for
     * background.
     */
    private static boolean foreground = true;
    /**
     * Optional observer told about each saved record; every use checks it for null first.
     */
    private static MonitorListener listener;

    /**
     * The manager is updated first when it exists, but the local flag is set either way, so
     * isForeground reflects the latest call even before the manager is created.
     */
    public static void setForeground(boolean fg){
        if (getConfig() != null) {
            getConfig().setForeground(fg);
        }
        foreground = fg;
    }

    public static boolean isForeground() {
        return foreground;
    }

    /**
     * 通用log监控
     * @param logType
     * @param json
     */
    public static void monitorLog(final String logType, JSONObject json){
        postLog(logType, json, false);
    }

    /**
     * The timestamp is stamped here on the calling thread, so it records when the call was made
     * rather than when the worker task runs.
     */
    public static void postLog(final String logType, JSONObject json, final boolean sampled){
        final JSONObject filteredJson = appendCommonFields(json, true, false, false);
        AsyncWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The sampled flag is passed unchanged to saveLog, which hands it to the reporter
                // next to the log type switch.
                saveLog(logType, filteredJson, sampled);
            }
        });
    }

    /**
     * 异常和数值监控
     * @param serviceName
     * @param categoryJson
     * @param metricJson
     * @param logExtraJson
     */
    public static void monitorEvent(final String serviceName, JSONObject categoryJson, JSONObject metricJson, JSONObject logExtraJson){
        // Only logExtraJson gets common fields; category and metric objects are captured as given
        // and status is always 0 with no value.
        final JSONObject finalJson = appendCommonFields(logExtraJson, true, false, false);
        final JSONObject categoryValues = categoryJson;
        final JSONObject metricValues = metricJson;
        AsyncWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getConfig() == null) {//检查manager是否初始化
                        // Before the manager exists, the record is held in MonitorRecorder with
                        // the same arguments saveServiceStatus would receive, even when both
                        // category and metric are empty.
                        MonitorRecorder.getInstance().enqueue(
                                new MonitorRecorder.ServiceEvent(serviceName, 0, null, categoryValues, metricValues, finalJson));
                        return;
                    }
                    // Once the manager exists, a record whose category and metric are both null or
                    // empty is dropped.
                    if (!JsonUtils.isEmpty(categoryValues) || !JsonUtils.isEmpty(metricValues)) {
                        MonitorFacade.saveServiceStatus(serviceName, 0, null, categoryValues, metricValues, finalJson);
                    }
                } catch (Throwable t) {
                }
            }
        });
    }

    /**
     * 率值监控
     *
     * @param serviceName
     * @param status
     * @param valueJson
     */
    public static void monitorStatusRate(final String serviceName, final int status, JSONObject valueJson) {
        // No emptiness check here: every call produces a record carrying only the status and the
        // stamped value object.
        final JSONObject value = appendCommonFields(valueJson, true, false, false);
        AsyncWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getConfig() == null) {
                        MonitorRecorder.getInstance().enqueue(
                                new MonitorRecorder.ServiceEvent(serviceName, status, null, null, null, value));
                        return;
                    }
                    // Category, metric and value are all null, so the saved record holds just log
                    // type, service, status, network type, session id and the caller's fields.
                    MonitorFacade.saveServiceStatus(serviceName, status, null, null, null, value);
                } catch (Throwable t) {
                }
            }
        });
    }

    /**
     * 时长监控
     *
     * @param serviceName
     * @param durationJson
     * @param valueJson
     */
    public static void monitorDuration(final String serviceName, JSONObject durationJson, JSONObject valueJson) {
        final JSONObject duration = durationJson;
        final JSONObject value = appendCommonFields(valueJson, true, false, false);
        AsyncWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getConfig() == null) {
                        MonitorRecorder.getInstance().enqueue(
                                new MonitorRecorder.ServiceEvent(serviceName, 0, duration, null, null, value));
                        return;
                    }
                    // After initialization a null or empty duration object drops the record,
                    // although the same call before initialization is still queued.
                    if (duration != null && duration.length() > 0) {
                        MonitorFacade.saveServiceStatus(serviceName, 0, duration, null, null, value);
                    }
                } catch (Throwable t) {
                }
            }
        });
    }

    /**
     * 状态+时长监控
     *
     * @param serviceName
     * @param status
     * @param durationJson
     * @param valueJson
     */
    public static void monitorStatusAndDuration(final String serviceName, final int status, JSONObject durationJson, final JSONObject valueJson) {
        final JSONObject duration = durationJson;
        final JSONObject value = appendCommonFields(valueJson, true, false, false);
        AsyncWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getConfig() == null) {
                        MonitorRecorder.getInstance().enqueue(
                                new MonitorRecorder.ServiceEvent(serviceName, status, duration, null, null, value));
                        return;
                    }
                    // Unlike monitorDuration, the record is saved even when duration is null;
                    // saveServiceStatus then simply leaves out the value key.
                    MonitorFacade.saveServiceStatus(serviceName, status, duration, null, null, value);
                } catch (Throwable t) {
                }
            }
        });
    }

    /**
     * 页面性能监控
     *
     * @param serviceName
     * @param logTypeJson
     * @param serviceJson
     */
    public static void monitorPerformance(final String serviceName, JSONObject logTypeJson, JSONObject serviceJson, JSONObject categoryJson) {
        // An empty logType makes isMetricEnabled return false in savePerformance, so sampling here
        // depends on the service switch alone (plus the smart_traffic rule).
        reportPerformance(serviceName, "", logTypeJson, serviceJson, categoryJson);
    }

    /**
     * 代码埋点监控
     *
     * @param pageJson
     * @param logTypeJson
     */
    public static void monitorPageLoad(JSONObject pageJson, JSONObject logTypeJson) {
        try {
            // Service and logType are both page_load; pageJson fills the logTypeJson slot (saved
            // as extra_values) and logTypeJson fills the serviceJson slot (saved as extra_status).
            reportPerformance("page_load", "page_load", pageJson, logTypeJson, null);
        } catch (Exception e) {
        }
    }

    public static void reportPerformance(final String serviceName, final String logType, JSONObject logTypeJson, final JSONObject serviceJson, final JSONObject categoryJson) {
        // A null logTypeJson drops the record before anything is posted; serviceJson and
        // categoryJson may be null.
        if (logTypeJson == null) {
            return;
        }
        try {
            // Both objects are run through JsonUtils.copy before posting, so the task never
            // touches the caller's references directly.
            final JSONObject finalServiceJson = JsonUtils.copy(serviceJson);
            final JSONObject thisLogTypeJson = JsonUtils.copy(logTypeJson);
            final JSONObject finalLogJson = appendCommonFields(categoryJson, true, false, false);
            AsyncWorker.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    savePerformance(serviceName, logType, thisLogTypeJson, finalServiceJson, finalLogJson);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * ui事件监控
     *
     * @param action
     * @param page
     * @param logTypeJson
     */
    public static void monitorUIAction(String action, String page, JSONObject logTypeJson) {
        // Category is null, so appendCommonFields yields a fresh object holding only the
        // timestamp.
        reportUiAction(action, page, logTypeJson, null);
    }

    public static void reportUiAction(final String action, final String page, JSONObject logTypeJson, JSONObject categoryJson) {
        try {
            final JSONObject finalLogJson = JsonUtils.copy(logTypeJson);
            // If appendCommonFields fails it returns its input, which can be null here;
            // saveUiAction replaces a null extra with a new object.
            final JSONObject finalCategoryJson = appendCommonFields(categoryJson, true, false, false);
            AsyncWorker.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    saveUiAction(action, page, finalLogJson, finalCategoryJson);
                }
            });
        } catch (Exception e) {
            return;
        }
    }

    /**
     * api all埋点监控
     *
     * @param traceId
     * @param logId
     * @param sendUrl
     * @param host
     * @param apiName
     * @param status
     * @param json
     */
    public static void monitorApiAll(final long traceId, final long logId, final String sendUrl,
                                     final String host, final String apiName,
                                     final int status, JSONObject json) {
        // The last flag adds front, so API records, unlike the others in this class, carry the
        // foreground state at call time.
        final JSONObject extJson = appendCommonFields(json, true, false, true);
        AsyncWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MonitorFacade.saveApiAll(traceId, logId, sendUrl, host, apiName, status, extJson);
            }
        });
    }

    /**
     * api 异常埋点监控
     *
     * @param traceId
     * @param logId
     * @param sendUrl
     * @param host
     * @param apiName
     * @param status
     * @param json
     */
    public static void monitorApiError(final long traceId, final long logId, final String sendUrl,
                                       final String host, final String apiName,
                                       final int status, JSONObject json) {
        // Same stamping as monitorApiAll; saveApiError adds nothing further to the object.
        final JSONObject extJson = appendCommonFields(json, true, false, true);
        AsyncWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MonitorFacade.saveApiError(traceId, logId, sendUrl, host, apiName, status, extJson);
            }
        });
    }

    /**
     * Unlike recordTimerSync, recordTimer is called whatever the metric switch says, with the
     * switch passed as a flag, and the listener is not told.
     */
    @Deprecated
    public static void recordTimerAsync(final String serviceName, final String name, final float value) {
        AsyncWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getConfig() == null) {
                        MonitorRecorder.getInstance().enqueue(
                                new MonitorRecorder.TimerEvent(serviceName, name, value, true, "timer"));
                    }else if (getReporter() != null){
                        boolean isMetricsSwitchOn = MonitorFacade.isMetricEnabled(serviceName);

                        getReporter().recordTimer(serviceName, name, value, isMetricsSwitchOn);
                    }
                } catch (Throwable t) {
                }
            }
        });
    }

    /**
     * check service id
     */
    public static boolean isServiceEnabled(String serviceId){
        // Returns false for a null or empty id and whenever no manager exists, so records built
        // before initialization count as unsampled.
        if (TextUtils.isEmpty(serviceId) || getConfig() == null) {
            return false;
        }
        return getConfig().getServiceSwitch(serviceId);
    }

    /**
     * check metric type
     */
    public static boolean isMetricEnabled(String metricType){
        // Same guards as isServiceEnabled; savePerformance and the timer and counter methods rely
        // on the empty-string case returning false.
        if (TextUtils.isEmpty(metricType) || getConfig() == null) {
            return false;
        }
        return getConfig().getMetricTypeSwitch(metricType);
    }

    public static boolean getLogTypeSwitch(String logType) {
        if (TextUtils.isEmpty(logType) || getConfig() == null) {
            return false;
        }
        return getConfig().getLogTypeSwitch(logType);
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Each call reads the singleton again; a null result is what sends records to MonitorRecorder
     * instead of the reporter.
     */
    private static MonitorManager getConfig(){
        return MonitorManager.getInstance();
    }

    private static ReportSink getReporter(){
        if (getConfig() != null){
            return getConfig().getReporter();
        }
        return null;
    }

    /**
     * Fills logExtra in place and overwrites any caller keys with the same names. Example: service
     * x, status 1, value {a:2} gives log_type service_monitor, service x, status 1, the raw
     * network type and value {a:2}, plus session_id when one exists.
     */
    protected static void saveServiceStatus(String service, int status,
                                            JSONObject value, JSONObject categoryJson, JSONObject metricJson, JSONObject logExtra) {
        try {
            if (logExtra == null) {
                logExtra = new JSONObject();
            }

            logExtra.put("log_type", "service_monitor");
            logExtra.put("service", service);
            logExtra.put("status", status);
            logExtra.put("network_type", getNetworkType());

            if (value != null) logExtra.put("value", value);

            if (!TextUtils.isEmpty(getSessionId())) {
                logExtra.put("session_id", getSessionId());
            }

            if (categoryJson != null){
                logExtra.put("category",categoryJson);
            }

            if (metricJson != null){
                logExtra.put("metric",metricJson);
            }

            // The record reaches the reporter only when the service switch is on or report-all is
            // enabled; the sampled flag tells the reporter which case applied.
            if (getReporter() != null) {

                boolean isSampled = isServiceEnabled(service);

                if (isSampled || getConfig().isReportAllEnabled()) {
                    getReporter().enqueueLog("service_monitor", logExtra, isSampled);
                }

                if (isDebug()) {
                    ApmLogger.i(ApmLogger.TAG_SERVICE, "service: " + service + " , sampled: " + isSampled + " data: " + logExtra.toString());
                }
            }
            // The listener is told even when the record was not enqueued or no reporter exists.
            if (listener != null) {
                listener.onLog("service_monitor", logExtra);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Called twice per record by the save methods, once to test and once to store, so it re-reads
     * the manager each time.
     */
    private static String getSessionId() {
        if (MonitorManager.getInstance() == null) {
            return null;
        }
        return MonitorManager.getInstance().getSessionId();
    }

    /**
     * 0 when no manager exists; this raw value is what saveServiceStatus and saveLog store as
     * network_type.
     */
    private static int getNetworkType() {
        if (getConfig() != null){
            return getConfig().getNetworkType();
        }
        return 0;
    }

    /**
     * Builds a performance_monitor record out of the caller's category object, which becomes the
     * top-level JSON sent to the reporter.
     */
    protected static void savePerformance(String service, String logType,
                                         JSONObject logTypeJson, JSONObject serviceJson, JSONObject categoryJson) {
        try {
            if (getConfig() == null) {
                MonitorRecorder.getInstance().enqueue(
                        new MonitorRecorder.PerformanceEvent(service, logType, logTypeJson, serviceJson, categoryJson));
                return;
            }

            // The category object, already stamped by appendCommonFields, is filled in place; a
            // null one is replaced by an empty object.
            JSONObject logExtra = categoryJson;
            if (logExtra == null)
                logExtra = new JSONObject();
            logExtra.put("service", service);
            logExtra.put("log_type", "performance_monitor");
            logExtra.put("extra_values", logTypeJson);

            if (!TextUtils.isEmpty(getSessionId())) {
                logExtra.put("session_id", getSessionId());
            }
            // start_mode is added only for service start when monitor-plugin equals from;
            // optString returns an empty string when the key is absent, so such records skip this
            // step.
            if (TextUtils.equals("start", service) && TextUtils.equals("from", logExtra.optString("monitor-plugin"))) {
                if (serviceJson == null) {
                    serviceJson = new JSONObject();
                }
                serviceJson.put("start_mode", getConfig().getStartMode());
            }
            // For cpu and memory, process details are added even if the caller passed no
            // serviceJson.
            if (processServices.contains(service)) {
                if (serviceJson == null) {
                    serviceJson = new JSONObject();
                }
                serviceJson.put("process_name", ToolUtils.getCurProcessName(MonitorManager.getContext()));
                serviceJson.put("is_main_process", ToolUtils.isMainProcess(MonitorManager.getContext()));
            }
            if (serviceJson != null) {
                logExtra.put("extra_status", serviceJson);
            }

            if (getReporter() != null) {
                boolean serviceSwitchOn = isServiceEnabled(service);
                boolean metricSwitchOn = isMetricEnabled(logType);
                // A record counts as sampled when either the service switch or the metric switch
                // for its log type is on.
                boolean sampled = serviceSwitchOn || metricSwitchOn;

                // For smart_traffic, hit_rules is a bit mask: 0x04 is set when the switches
                // sampled the record, and 0x02 forces sampling. Example: hit_rules 2 with both
                // switches off keeps rules at 2, writes nothing, and 2 & 2 > 0 makes sampled true.
                if (TextUtils.equals(service, "smart_traffic")) {
                    int rules = logExtra.optInt("hit_rules", 0);
                    if (sampled) {
                        rules = rules | 0x04;
                        logExtra.put("hit_rules", rules);
                    }
                    if ((rules & 0x02) > 0) {
                        sampled = true;
                    }
                }

                // Unlike saveServiceStatus, the record is always enqueued here; the sampled flag
                // is passed along for the reporter to use.
                getReporter().enqueuePerformanceLog("performance_monitor", service, logExtra, sampled);
                if (isDebug()) {
                    ApmLogger.i(ApmLogger.TAG_PERFORMANCE,"perf: \uff08" + service + " , " + logType + ") , sampled: " + sampled + " , data: " + logExtra.toString());
                }
            }
            if (listener != null) {
                // The listener receives serviceJson including any start_mode or process fields
                // added above.
                listener.onPerformance(service, logType, logTypeJson, serviceJson, logExtra);
            }

        } catch (Exception e) {
            // Exceptions are reported only in debug mode; otherwise the record is lost silently.
            if (isDebug()) {
                e.printStackTrace();
                ApmLogger.e(ApmLogger.TAG_PERFORMANCE, e.getMessage());
            }
        }
    }

    /**
     * Builds a ui_action record with the action, page and the caller's data under context.
     */
    protected static void saveUiAction(String action, String page, JSONObject data, @NonNull JSONObject extra) {
        try {
            if (getConfig() == null) {
                MonitorRecorder.getInstance().enqueue(new MonitorRecorder.UiActionEvent(action, page, data, extra));
                return;
            }

            JSONObject logExtra = extra;
            if (logExtra == null)
                logExtra = new JSONObject();
            logExtra.put("log_type", "ui_action");
            logExtra.put("action", action);
            logExtra.put("page", page);
            logExtra.put("context", data);
            if (!TextUtils.isEmpty(getSessionId())) {
                logExtra.put("session_id", getSessionId());
            }

            if (getReporter() != null) {
                // Sampling comes from the ui_action log type switch, but the record is enqueued
                // either way.
                boolean sampled = getLogTypeSwitch("ui_action");
                getReporter().enqueueLog("ui_action", logExtra, sampled);
                if (isDebug()) {
                    ApmLogger.i(ApmLogger.TAG_UI_ACTION,"action: " + action + " , sampled: " + sampled + " data: " + logExtra.toString());
                }
            }

            if (listener != null) {
                listener.onLog("ui_action", logExtra);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Before the manager exists, json is queued as received; afterwards it gains sid and a default
     * net_consume_type before the manager reports it.
     */
    protected static void saveApiAll(long traceId, long logId, String sendUrl,
                                     String host, String apiName, int status, JSONObject json) {
        try {
            if (getConfig() == null) {
                MonitorRecorder.getInstance().enqueue(
                        new MonitorRecorder.ApiEvent("api_all", traceId, logId, sendUrl, host, apiName, status, json));
                return;
            }
        json.put("sid", MonitorManager.getSid());
        // isNull is true for a missing key and for a JSON null, so a caller-supplied
        // net_consume_type is kept and only an absent one becomes api_all.
        if (json.isNull("net_consume_type")) {
            json.put("net_consume_type", "api_all");
        }
        if (isDebug()) {
            ApmLogger.i(ApmLogger.TAG_API," monitor api_all: sendUrl: " + sendUrl + " , status: " + status + " , extjson: " + json.toString());
        }
        // No switch check happens here; the manager's reportApiAll receives every record.
        getConfig().reportApiAll(traceId, logId, sendUrl, host, apiName, status, json);
        if (listener != null) {
            listener.onApiAll(traceId, logId, sendUrl, host, apiName, status, json);
        }
        } catch (Throwable t) {
        }
    }

    protected static void saveApiError(long traceId, long logId, String sendUrl,
                                       String host, String apiName, int status, JSONObject json) {
        try {
            if (getConfig() == null) {
                MonitorRecorder.getInstance().enqueue(
                        new MonitorRecorder.ApiEvent("api_error", traceId, logId, sendUrl, host, apiName, status, json));
                return;
            }
            // The error record is passed on without the sid or net_consume_type fields that
            // saveApiAll adds.
            getConfig().reportApiError(traceId, logId, sendUrl, host, apiName, status, json);
            if (listener != null) {
                listener.onApiError(traceId, logId, sendUrl, host, apiName, status, json);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Before initialization even a null json is queued; after it, a null json is dropped.
     */
    protected static void saveLog(String logType, JSONObject json, boolean sampled) {
        try {
            if (getConfig() == null) {
                MonitorRecorder.getInstance().enqueue(new MonitorRecorder.LogEvent(logType, json, sampled));
                return;
            }
            if (json == null) {
                return;
            }
            json.put("log_type", logType);
            json.put("network_type", getNetworkType());
            if (!TextUtils.isEmpty(getSessionId())) {
                json.put("session_id", getSessionId());
            }

            if (getReporter() != null) {
                // block_monitor keeps its own type, every other log type is reported as common_log
                String reportType = TextUtils.equals(logType, "block_monitor") ? "block_monitor" : "common_log";
                // Example: logType foo with its switch off and report-all on is enqueued as
                // common_log with the switch flag false; with both off nothing is enqueued, but
                // the listener is still told.
                if (getLogTypeSwitch(logType) || getConfig().isReportAllEnabled()) {
                    getReporter().enqueueCommonLog(reportType, reportType, json, getLogTypeSwitch(logType), sampled);
                }
            }
            if (listener != null) {
                // The listener always sees common_log, including for block_monitor records.
                listener.onLog("common_log", json);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Returns a new object built from JsonUtils.copy, or an empty one for null input, with
     * optional fields: front is 0 in foreground and 1 in background; network_type is 1 for WIFI
     * and 0 for anything else; timestamp is set only when absent or null. On an exception the
     * input is returned unchanged.
     */
    public static JSONObject appendCommonFields(JSONObject json, boolean useTimestamp, boolean useNetType, boolean useFront) {
        try {
            JSONObject logExtra = JsonUtils.copy(json);
            if (logExtra == null) logExtra = new JSONObject();

            if (useFront){
                logExtra.put("front", MonitorFacade.isForeground() ? 0 : 1);
            }

            if (useNetType){
                logExtra.put("network_type", MonitorFacade.getNetworkType() == MonitorNetUtil.NetworkType.WIFI.getValue() ? 1 : 0);
            }

            // A caller-supplied timestamp therefore wins over the current time.
            if (useTimestamp && logExtra.isNull("timestamp")) {//接口传入不为空则不重新设置
                logExtra.put("timestamp", System.currentTimeMillis());
            }
            return logExtra;
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Runs on the caller's thread; the timer is recorded only when the metric switch is on, and
     * the listener is told only when a reporter exists.
     */
    @Deprecated
    public static void recordTimerSync(final String serviceName, final String name, final float value) {
        try {
            if (getConfig() == null) {
                MonitorRecorder.getInstance().enqueue(
                        new MonitorRecorder.TimerEvent(serviceName, name, value, false, "timer"));
                return;
            }
            if (getReporter() != null) {
                boolean isMetricsSwitchOn = MonitorFacade.isMetricEnabled(serviceName);
                if (isMetricsSwitchOn){
                    getReporter().recordTimerMetric(serviceName, "service_monitor", name, value, true);
                }
                if (listener != null) {
                    listener.onTimer(serviceName, name, value);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Enqueued when the metric switch is on or report-all is enabled, with the switch value passed
     * as the sampled flag.
     */
    @Deprecated
    public static void recordCount(final String serviceName, final String name, final float value) {
        try {
            if (getConfig() == null) {
                MonitorRecorder.getInstance().enqueue(
                        new MonitorRecorder.TimerEvent(serviceName, name, value, false, "count"));
                return;
            }
            if (getReporter() != null) {

                boolean metricSwitchOn = MonitorFacade.isMetricEnabled(serviceName);

                if (metricSwitchOn || getConfig().isReportAllEnabled()) {
                    getReporter().recordCounter(serviceName, "service_monitor", name, value, metricSwitchOn);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Recorded only when the metric switch is on, always flagged as sampled; queued events before
     * initialization are marked true for the same reason.
     */
    @Deprecated
    public static void recordCountSampled(final String serviceName, final String name, final float value) {
        try {
            if (getConfig() == null) {
                MonitorRecorder.getInstance().enqueue(
                        new MonitorRecorder.TimerEvent(serviceName, name, value, true, "count"));
                return;
            }
            if (getReporter() != null) {
                boolean metricSwitchOn = isMetricEnabled(serviceName);

                if (metricSwitchOn) {
                    getReporter().recordCounterMetric(serviceName, "service_monitor", name, value, true);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Callbacks come from the save methods, so for most records they run inside tasks posted to
     * AsyncWorker; onTimer is the exception, running on the thread that called recordTimerSync.
     */
    public interface MonitorListener {
        void onApiAll(long traceId, long logId, String sendUrl,
                      String host, String apiName, int status, JSONObject json);

        void onApiError(long traceId, long logId, String url, String host,
                        String serviceTyle, int errorCode, JSONObject json);

        void onTimer(String serviceName, String name, float value);

        void onPerformance(String service, String logType,
                           JSONObject perf, JSONObject extra, JSONObject logExtra);

        void onLog(String logType, JSONObject json);
    }
}
