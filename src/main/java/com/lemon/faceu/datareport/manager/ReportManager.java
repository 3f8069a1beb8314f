/*
 * Wraps the shared component reporter in a lazily created singleton that forwards lifecycle calls
 * and sends events. Each reportEvent overload first passes the event name and its parameters to
 * SpecificParamHelper, then sends them through the matching reporter call. The local platform
 * values are translated to the component's platform values first. reportSwitch and reportValue
 * build a one-key JSON payload and route it to TOUTIAO only.
 */
package com.lemon.faceu.datareport.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计
 */
public class ReportManager {

    /**
     * volatile so a thread that sees a non-null instance also sees it fully constructed under
     * double-checked locking.
     */
    private static volatile ReportManager instance;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        // The first check skips the lock once an instance exists; the second check inside the lock
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (com.lemon.faceu.datareport.manager.ReportManager.class) {
                if (instance == null) {
                    instance = new com.lemon.faceu.datareport.manager.ReportManager();
                }
            }
        }
        return instance;
    }

    private com.lm.components.report.ReportManager reporter = com.lm.components.report.ReportManager.getInstance();

    public interface ReportListener {

    }

    public void setListener(com.lemon.faceu.datareport.manager.ReportManager.ReportListener listener) {
        this.listener = listener;
    }

    com.lemon.faceu.datareport.manager.ReportManager.ReportListener listener;

    public void onResume(Context activity) {
        reporter.onResume(activity);
    }

    public void onPause(Context activity) {
        reporter.onPause(activity);
    }

    /**
     * Every String-map overload ends here: params goes to the helper, then to reportWithDuration
     * together with counter. The shorter overloads pass a counter of 0, and params is null when
     * none is given.
     */
    public void reportEvent(String event, Map<String, String> params, int counter, StatsPltf... platfs) {
        SpecificParamHelper.INSTANCE.attachMapParams(event, params);
        reporter.reportWithDuration(event, params, counter, toStatsPltfs(platfs));
    }

    public void reportEvent(String event, Map<String, String> params, StatsPltf... platfs) {
        reportEvent(event, params, 0, platfs);
    }

    public void reportEvent(String event, StatsPltf... platfs) {
        reportEvent(event, null, 0, platfs);
    }

    public void reportEvent(String event, HashMap<String, Object> params, StatsPltf... platfs) {
        SpecificParamHelper.INSTANCE.attachMapParams(event, params);
        reporter.reportWithObjectMap(event, params, toStatsPltfs(platfs));
    }

    public void reportEvent(String eventName, JSONObject params, StatsPltf... platfs) {
        SpecificParamHelper.INSTANCE.attachJsonParams(eventName, params);
        reporter.reportJson(eventName, params, toStatsPltfs(platfs));
    }

    /**
     * A null or empty argument selects both TOUTIAO and UM. Otherwise each TOUTIAO or UM entry is
     * mapped in order, keeping duplicates and dropping other values. If every entry is some other
     * value, the result is an empty array rather than the default pair.
     */
    private com.lm.components.report.StatsPltf[] toStatsPltfs(StatsPltf... platfs){
        if (platfs == null || platfs.length == 0) {
            return new com.lm.components.report.StatsPltf[]{com.lm.components.report.StatsPltf.TOUTIAO, com.lm.components.report.StatsPltf.UM};
        }

        List<com.lm.components.report.StatsPltf> pltfList = new ArrayList<>();
        for(StatsPltf pltf : platfs){
            if(pltf == StatsPltf.TOUTIAO){
                pltfList.add(com.lm.components.report.StatsPltf.TOUTIAO);
            }else if(pltf == StatsPltf.UM){
                pltfList.add(com.lm.components.report.StatsPltf.UM);
            }
        }
        return pltfList.toArray(new com.lm.components.report.StatsPltf[pltfList.size()]);
    }

    public void onDestroy() {
    }

    public void reportSwitch(String tag, boolean status) {
        reportValue(tag, "status", status ? "on" : "off");
    }

    /**
     * A JSONException from put is printed and the event is not sent. For example,
     * reportSwitch("x", true) sends {"status":"on"} under event "x" to TOUTIAO alone.
     */
    public <T> void reportValue(String tag, String param, T value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(param, value);
            reportEvent(tag, jsonObject, StatsPltf.TOUTIAO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
