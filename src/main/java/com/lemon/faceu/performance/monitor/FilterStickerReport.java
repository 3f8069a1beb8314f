/*
 * Reports the outcome of filter and sticker downloads as status events, with success sent as 0 and
 * failure as 1. The collected values are attached as JSON when there are any.
 */
package com.lemon.faceu.performance.monitor;

import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.ss.android.article.base.utils.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FilterStickerReport {
    private HashMap<String, Object> params = new HashMap<>();

    private FilterStickerReport() {

    }

    public static FilterStickerReport create() {
        return new FilterStickerReport();
    }

    /**
     * Gives null when the map is empty; otherwise it copies every entry into a fresh JSON object.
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

    public void reportFilterCount(boolean isSuccess) {
        MonitorUtils.monitorStatusAndDuration("download_filter_count", !isSuccess? 1 : 0, buildJson(), null);
    }

    public void reportStickerCount(boolean isSuccess) {
        MonitorUtils.monitorStatusAndDuration("download_sticker_count", !isSuccess? 1 : 0, buildJson(), null);
    }
}
