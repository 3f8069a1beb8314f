/*
 * A report channel that writes events to ReportLog and sends nothing. Object-map events are turned
 * into string maps and routed through reportEvent. Duration events are logged with their duration
 * when it is positive, and JSON events are ignored. ReportManager builds one lazily and uses it
 * for every platform other than TOUTIAO.
 */
package com.lm.components.report;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lm.components.report.util.ReportLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class LogReporter extends ReportChannel {

    private static final String TAG = "c";

    private Context mContext;

    /**
     * Only the context is stored; the host argument is not kept.
     */
    public void attach(Context context, ReportHost hosturi) {
        mContext = context;
    }

    @Override
    protected void reportEvent(@NonNull String eventTag, @Nullable Map<String, String> props) {
        ReportLog.d(TAG, TAG + " report eventId:"
                + eventTag + ",argument:" + props);
    }

    @Override
    protected void reportWithObjectMap(@NonNull String eventTag, HashMap<String, Object> props) {
        // Each value goes through String.valueOf, so Integer 5 becomes "5" and a null value
        // becomes "null".
        HashMap<String, String> newProps = new HashMap<>();
        for (String key : props.keySet()) {
            newProps.put(key, String.valueOf(props.get(key)));
        }

        reportEvent(eventTag, newProps);
    }

    @Override
    protected void reportJson(String event, JSONObject jsonObject) {

    }


    @Override
    protected void reportWithDuration(String eventId, Map<String, String> argument,
                                      int duration) {
        // A null or empty event id is dropped before anything is logged.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        // A duration of zero or less, which is what ReportManager.report passes, falls back to the
        // plain event log line.
        if (duration > 0) {
            ReportLog.d(TAG, " report eventId:"
                    + eventId + ",argument:" + argument
                    + ",du:" + duration);
        } else {

            reportEvent(eventId, argument);
        }

    }

    /**
     * Both lifecycle hooks defer to ReportChannel, which forwards them to MobClickCombiner.
     */
    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
    }
}
