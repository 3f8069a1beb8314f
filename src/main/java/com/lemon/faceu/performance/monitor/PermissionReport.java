/*
 * Records permission prompt events. Values merged in through addAll are packed into JSON and sent
 * as either a "show_permission" or a "click_permission" duration event. One instance can send
 * both, because sending does not clear the collected values.
 */
package com.lemon.faceu.performance.monitor;

import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.ss.android.article.base.utils.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PermissionReport {
    private HashMap<String, Object> params = new HashMap<>();

    private PermissionReport() {

    }

    public static PermissionReport create() {
        return new PermissionReport();
    }

    /**
     * A null map leaves the collected values unchanged, and duplicate keys take the newer value.
     */
    public PermissionReport addAll(HashMap<String, Object> extra) {
        if (extra == null) {
            return this;
        }
        params.putAll(extra);
        return this;
    }

    /**
     * An empty map yields null rather than an empty JSON object.
     */
    private JSONObject buildJson() {
        if (params.isEmpty()) {
            return null;
        }
        JsonBuilder builder = new JsonBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.put(entry.getKey(), entry.getValue());
        }
        return builder.create();
    }

    public void reportShowPermission() {
        MonitorUtils.monitorDuration("show_permission", buildJson(), null);
    }

    public void reportClickPermission() {
        MonitorUtils.monitorDuration("click_permission", buildJson(), null);
    }
}
