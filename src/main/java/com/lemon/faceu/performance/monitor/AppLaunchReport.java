/*
 * Collects app launch metrics as key-value pairs and sends them as one JSON payload under the
 * "app_launch_data" duration event. Get an instance from create, fill it with addAll, then call
 * reportLaunch.
 */
package com.lemon.faceu.performance.monitor;

import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.ss.android.article.base.utils.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppLaunchReport {
    private HashMap<String, Object> params = new HashMap<>();

    private AppLaunchReport() {

    }

    public static AppLaunchReport create() {
        return new AppLaunchReport();
    }

    /**
     * A null map is ignored. When a key is already present, the value from extra overwrites it.
     */
    public AppLaunchReport addAll(HashMap<String, Object> extra) {
        if (extra == null) {
            return this;
        }
        params.putAll(extra);
        return this;
    }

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

    public void reportLaunch() {
        MonitorUtils.monitorDuration("app_launch_data", buildJson(), null);
    }
}
