/*
 * Builds camera performance reports. Values gathered through put or addAll become a JSON object
 * sent under one of several duration events. The camera open status is sent as a bare status code
 * with no extra data.
 */
package com.lemon.faceu.performance.monitor;

import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.ss.android.article.base.utils.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CameraPerfReport {
    private HashMap<String, Object> params = new HashMap<>();

    private CameraPerfReport() {

    }

    public static CameraPerfReport create() {
        return new CameraPerfReport();
    }

    public CameraPerfReport put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * A null map is ignored, and for duplicate keys the value from extra wins.
     */
    public CameraPerfReport addAll(HashMap<String, Object> extra) {
        if (extra == null) {
            return this;
        }
        params.putAll(extra);
        return this;
    }

    /**
     * Returns null when nothing was collected, so the monitor call then receives no extra data;
     * otherwise every entry is copied into a new JSON object.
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

    public void reportCameraOpenStatus(boolean isSuccess) {
        // Success maps to status 0 and failure to 1; for example, isSuccess false sends 1.
        MonitorUtils.monitorStatusAndDuration("camera_open_status", !isSuccess? 1 : 0, null, null);
    }

    public void reportCameraOpenTime() {
        MonitorUtils.monitorDuration("camera_open_api_time", buildJson(), null);
    }

    public void reportCameraStartPreviewTime() {
        MonitorUtils.monitorDuration("camera_start_preview_api_time", buildJson(), null);
    }

    public void reportFps() {
        MonitorUtils.monitorDuration("camera_fps_report", buildJson(), null);
    }
}
