/*
 * Measures frame rate after an effect change and reports it at most once per distinct setup,
 * capped at 100 reports per rolling day. recordEvent maps an effect id to a parameter name, and
 * putTimestamp stores it and schedules message 0 after 3 s. The handler then runs onStart, which
 * checks the daily quota, clears old values and schedules message 1 after 5 s. While in state 0,
 * recordEffectValue feeds per-key averagers. reportFps merges timestamps, facing, preview size and
 * averages into one event and persists the count. Any new putTimestamp cancels pending messages
 * and restarts the sequence.
 */
package com.lemon.faceu.plugin.camera.fps;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.performance.monitor.CameraPerfReport;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FpsReporter {
    private final long DAY_MILLIS = 24 * 3600 * 1000L;
    private final int MAX_RECORDS = 100;
    private final int FIRST_DELAY = 3000;
    private final int SECOND_DELAY = 5000;

    /**
     * -1 means idle or waiting, 0 means collecting values and 1 means reported. recordEffectValue
     * stores values only in state 0.
     */
    private int mState = -1;
    private ReportHandler handler;
    private static FpsReporter instance;
    private long startTime = 0;
    private int recordCount = 0;

    /**
     * Maps an effect parameter name to its timestamp. Entries build up until reset, so a report
     * includes every effect changed since then.
     */
    private ConcurrentHashMap<String, Object> eventParams;
    private ConcurrentHashMap<String, Averager> effectTimes;
    private boolean mFrontCamera = false;
    private String previewSize;
    /**
     * Maps an effect id to its report key. Ids not listed give null, and recordEvent ignores them.
     */
    private static final SparseArray<String> keyNames = new SparseArray<>();
    /**
     * Holds the keys of reports already sent. It is never cleared, so an identical setup is
     * reported once per process.
     */
    private HashSet<String> reportedKeys;
    static {
        keyNames.put(3, "smooth_id");
        keyNames.put(7, "blusher_id");
        keyNames.put(4, "reshape_id");
        keyNames.put(8, "eyebrow_id");
        keyNames.put(11, "eye_line_id");
        keyNames.put(10, "eye_shadow_id");
        keyNames.put(9, "facial_id");
        keyNames.put(12, "hair_dye_id");
        keyNames.put(6, "lipstick_id");
        keyNames.put(5, "filter_id");
        keyNames.put(1, "sticker_id");
        keyNames.put(20, "improve_looks_id");
        keyNames.put(18, "beautify_whitening_id");
        keyNames.put(19, "pupil_id");
    }
    public static FpsReporter getInstance() {
        if (instance == null) {
            instance = new FpsReporter();
        }
        return instance;
    }

    private FpsReporter() {
        this.handler = new ReportHandler(this, ThreadHelper.getDefaultHandler().getLooper());
        reportedKeys = new HashSet<>();
        reset();
    }

    public void setFrontCamera(boolean frontCamera) {
        mFrontCamera = frontCamera;
    }

    public void reset() {
        eventParams = new ConcurrentHashMap<>();
        effectTimes = new ConcurrentHashMap<>();
        // Clearing pending messages stops a scheduled onStart or reportFps from running against
        // the freshly emptied maps.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void putTimestamp(String key, long timestamp) {
        // Cancelling and then rescheduling turns a burst of changes into one onStart, 3 s after
        // the last change. A null key still restarts the timer.
        this.handler.removeCallbacksAndMessages(null);
        mState = -1;
        if (key != null) {
            eventParams.put(key, timestamp);
        }
        this.handler.sendEmptyMessageDelayed(0, FIRST_DELAY);
    }

    public void recordEffectValue(String key, int value) {
        // Values that arrive outside the collection window after onStart are dropped.
        if (mState == 0 && effectTimes != null) {
            Averager averager = effectTimes.get(key);
            if (averager == null) {
                averager = new Averager();
                effectTimes.put(key, averager);
            }
            averager.add(value);
        }
    }

    private void onStart() {
        mState = 0;
        handler.removeCallbacksAndMessages(null);
        // Persisted values are loaded only while the in-memory ones are unset. With nothing
        // stored, the start time defaults to now and the count to 0.
        if (startTime <= 0 || recordCount <= 0) {
            startTime = KVSysConfigStorage.getInstance().getLong("sys_fps_start_record_time",
                    System.currentTimeMillis());
            recordCount = KVSysConfigStorage.getInstance().getInt("sys_fps_record_count", 0);
        }
        // The window rolls over once 24 h have passed since its start. For example, a start 25 h
        // ago gives 25 h >= 24 h, so the window restarts now and the count is zeroed.
        if (System.currentTimeMillis() - startTime >= DAY_MILLIS) {
            startTime = System.currentTimeMillis();
            recordCount = 0;
        }
        // After the rollover above only the count can stop here; at 100 no report is scheduled and
        // state goes back to -1 so no values are taken.
        if (System.currentTimeMillis() - startTime >= DAY_MILLIS || recordCount >= MAX_RECORDS) {
            mState = -1;
            return;
        }
        // Dropping earlier samples makes the averages cover only the next 5 s.
        effectTimes.clear();
        handler.sendEmptyMessageDelayed(1, SECOND_DELAY);
    }

    private void reportFps() {
        // State 1 stops recordEffectValue from adding samples while the maps are read.
        mState = 1;
        handler.removeCallbacksAndMessages(null);

        if (!eventParams.isEmpty() && previewSize != null) {
            // The dedup key joins facing, size and the timestamp values. For example, front
            // camera, "1280x720" and one timestamp 500 give "true_1280x720_[500]". A repeat
            // returns without reporting or counting.
            String key = mFrontCamera + "_" + previewSize + "_" + eventParams.values().toString();
            if (reportedKeys.contains(key)) {
                return;
            }
            reportedKeys.add(key);

            HashMap<String, Object> map = new HashMap<>(eventParams);
            map.put("camera", mFrontCamera ? "front" : "rear");
            map.put("preview_size", previewSize);

            // The live map is swapped for a fresh one before iterating, so late samples land in
            // the new map.
            ConcurrentHashMap<String, Averager> timeMap = effectTimes;
            effectTimes = new ConcurrentHashMap<>();
            for (Map.Entry<String, Averager> entry : timeMap.entrySet()) {
                map.put(entry.getKey(), entry.getValue().average());
            }

            Logger2.i("FpsReporter", recordCount + "，onReport: " + map);
            ReportManager.getInstance()
                    .reportEvent("switch_effect", map, new StatsPltf[]{StatsPltf.TOUTIAO, StatsPltf.UM});
            CameraPerfReport.create().addAll(map).reportFps();
            // The window start is saved only on the first report of a window; later reports only
            // raise the persisted count.
            if (recordCount == 0) {
                KVSysConfigStorage.getInstance().setLong("sys_fps_start_record_time",
                        System.currentTimeMillis());
            }
            recordCount++;
            KVSysConfigStorage.getInstance().setInt("sys_fps_record_count", recordCount);
        }
    }

    private String getEffectKey(int id) {
        return keyNames.get(id);
    }

    public void recordEvent(int effectId, long timestamp) {
        String key = getEffectKey(effectId);
        if (!TextUtils.isEmpty(key)) {
            putTimestamp(key, timestamp);
        }
    }

    public void setPreviewSize(String previewSize) {
        this.previewSize = previewSize;
    }

    /**
     * Collects integer samples; add and sum are synchronized. average divides the sum by the count
     * and rounds, so 30, 31 and 29 give 90/3 = 30. An averager is created only when its first
     * sample arrives, so it always holds at least one value.
     */
    private static class Averager {
        private List<Integer> values = new ArrayList<>();
        Averager() {

        }

        public synchronized void add(Integer key) {
            values.add(key);
        }

        public synchronized Integer sum() {
            Integer ret = 0;
            for (Integer val : values) {
                ret += val;
            }
            return ret;
        }

        public Integer average() {
            return Math.round(sum() * 1.0f / values.size());
        }
    }

    /**
     * Runs on the looper of ThreadHelper's default handler. The weak reference lets it return
     * quietly once the reporter is gone.
     */
    private static class ReportHandler extends Handler {
        private WeakReference<FpsReporter> owner;

        ReportHandler(FpsReporter reporter, Looper looper) {
            super(looper);
            this.owner = new WeakReference<>(reporter);
        }

        @Override
        public void handleMessage(Message msg) {
            FpsReporter reporter = owner.get();
            if (reporter == null) {
                return;
            }

            // What 0 comes from putTimestamp and starts collection. What 1 comes from onStart and
            // ends it with a report.
            switch (msg.what) {
                case 0:
                    reporter.onStart();
                    break;
                case 1:
                    reporter.reportFps();
                    break;
                default:
                    break;
            }
        }
    }
}
