/*
 * Base for report channels. Subclasses must handle plain, duration and JSON events, while
 * object-map events are ignored unless overridden. The lifecycle hooks forward to MobClickCombiner
 * and swallow any Throwable.
 */
package com.lm.components.report;

import android.content.Context;

import com.ss.android.common.lib.MobClickCombiner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ReportChannel {

    private int retryLimit = 11;

    /**
     * 上传普通事件
     */
    protected abstract void reportEvent(String event, Map<String, String> label);

    /**
     * The default body is empty, so a channel that does not override this drops object-map events
     * without notice.
     */
    protected void reportWithObjectMap(String event, HashMap<String, Object> label) {
    }

    /**
     * 上传带时长的事件
     */
    protected abstract void reportWithDuration(String event, Map<String, String> label, int duration);

    protected abstract void reportJson(String event, JSONObject jsonObject);

    /**
     * Catching Throwable keeps any failure in MobClickCombiner, even an Error, from reaching the
     * caller; onPause does the same.
     */
    protected void onResume(Context context) {
        try {
            MobClickCombiner.onResume(context);
        } catch (Throwable tr) {
        }
    }

    protected void onPause(Context context) {
        try {
            MobClickCombiner.onPause(context);
        } catch (Throwable tr) {
        }
    }
}
