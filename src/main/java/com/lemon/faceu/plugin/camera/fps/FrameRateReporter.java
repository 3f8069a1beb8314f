/*
 * Collects per-type frame interval statistics between start and stop and sends them as one
 * frame_rate_details report. start stores a JSON params object. Each recordEvent(type) measures
 * the wall-clock gap since that type's previous call and feeds it to one FrameTimeStats per type.
 * stop is called directly, through restart, or automatically 30 minutes after the first event. It
 * merges each type's map and pairwise ratios into the params, sends them and clears all state. All
 * public methods synchronize on the singleton, so callers on different threads share one session.
 */
package com.lemon.faceu.plugin.camera.fps;

import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameRateReporter {
    private static volatile FrameRateReporter instance;
    /**
     * One accumulator per event type, created on first use; FrameTimeStats throws
     * IllegalArgumentException for any type other than preview, detect or render.
     */
    private final HashMap<String, FrameTimeStats> statsByType = new HashMap<>();
    private final HashMap<String, Long> lastRecordTimes = new HashMap<>();
    private final HashSet<String> seenTypes = new HashSet<>();
    private JSONObject reportParams;
    private boolean mStart = false;
    /**
     * Wall time of the session's first event, -1 until then; the 30-minute cutoff counts from it.
     */
    private long mStartTime = -1;
    private static Comparator<Map.Entry<String, Object>> entryKeyComparator = new Comparator<Map.Entry<String, Object>>() {
        @Override
        public int compare(Entry<String, Object> arg0, Entry<String, Object> arg1) {
            return arg0.getKey().compareTo(arg1.getKey());
        }
    };

    public static FrameRateReporter getInstance() {
        if (instance == null) {
            synchronized (FrameRateReporter.class) {
                if (instance == null)
                    instance = new FrameRateReporter();
            }
        }
        return instance;
    }

    synchronized public void start(JSONObject reportParams) {
        // A second start without a stop throws; restart does both under one lock.
        if (mStart) {
            throw new RuntimeException();
        }
        this.reportParams = reportParams;
        mStart = true;
    }

    synchronized public void stop() {
        if (!mStart) {
            return;
        }
        // The report is built before the maps are cleared because buildReport reads statsByType.
        buildReport();
        mStart = false;
        mStartTime = -1;
        lastRecordTimes.clear();
        seenTypes.clear();
        statsByType.clear();
    }

    synchronized public void restart(JSONObject reportParams) {
        stop();
        start(reportParams);
    }

    synchronized public void recordEvent(String type) {
        if (!mStart) {
            return;
        }
        long now = System.currentTimeMillis();
        FrameTimeStats stats = statsByType.get(type);
        if (stats == null) {
            stats = new FrameTimeStats(type);
            statsByType.put(type, stats);
        }
        if (mStartTime < 0L) {
            mStartTime = now;
        }
        // The first event of a type has no predecessor, so it records 0, which FrameTimeStats
        // skips; later events record the gap, clamped to 0 if the clock stepped back.
        if (seenTypes.contains(type)) {
            long lastRecordTime = lastRecordTimes.get(type);
            stats.recordFrameTime(Math.max(now - lastRecordTime, 0L));
        } else {
            seenTypes.add(type);
            stats.recordFrameTime(0L);
        }
        lastRecordTimes.put(type, now);
        // 30 * 60 * 1000 = 1,800,000 ms after the first event the session is reported and closed;
        // further events are dropped until start is called again.
        if ((now - mStartTime) > 30 * 60 * 1000) {
            stop();
        }
    }

    private void buildReport() {
        HashMap<String, Object> reportMap = new HashMap<>();
        for (Entry<String, FrameTimeStats> typeE1 : statsByType.entrySet()) {
            String type1 = typeE1.getKey();
            FrameTimeStats stats1 = typeE1.getValue();
            HashMap<String, Object> m1 = stats1.toMap();
            // A null map means that type has no nonzero interval yet; the method then returns
            // without sending anything.
            if (m1 == null) return;
            reportMap.putAll(m1);
            for (Entry<String, FrameTimeStats> typeE2 : statsByType.entrySet()) {
                if (typeE2 == typeE1) continue;
                String type2 = typeE2.getKey();
                FrameTimeStats stats2 = typeE2.getValue();
                if (stats2.count == 0L) return;
                // Example: preview at 30 fps and render at 25 fps give preview_render 1.2 and
                // render_preview 0.83; every ordered pair of distinct types is written.
                float relativeFrameRate = stats1.frameRate / stats2.frameRate;
                reportMap.put("-relative_rate_" + type1 + "_" + type2, FrameTimeStats.RATE_FORMAT.format(relativeFrameRate));
                // A zero denominator is written as -1; stats created by recordEvent have trend
                // tracking off, so these averages stay 0 and the value is -1.
                float relativeApproxChange1 = stats2.nearChangeAbsAverageTime == 0 ? -1 : (stats1.nearChangeAbsAverageTime / stats2.nearChangeAbsAverageTime);
                reportMap.put("-relative_near_change_abs_" + type1 + "_" + type2, FrameTimeStats.RATE_FORMAT.format(relativeApproxChange1));
                float relativeApproxChange2 = stats2.wholeChangeAbsAverageTime == 0 ? -1 : (stats1.wholeChangeAbsAverageTime / stats2.wholeChangeAbsAverageTime);
                reportMap.put("-relative_whole_change_abs_" + type1 + "_" + type2, FrameTimeStats.RATE_FORMAT.format(relativeApproxChange2));
            }
        }
        sendReport(reportMap);
    }

    private void sendReport(HashMap<String, Object> reportMap) {
        if (reportMap.size() == 0) return;
        // Non-empty data needs the params given to start; they are used once and set to null after
        // sending.
        if (reportParams == null) throw new RuntimeException();
        reportMap.remove("guide_line");
        reportMap.remove("sticker_bgm");
        for (Entry<String, Object> entry : reportMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                // Stat values overwrite any params entry with the same key.
                reportParams.put(key, value);
            } catch (JSONException e) {
                throw new RuntimeException();
            }
        }
        ReportManager.getInstance().reportEvent("frame_rate_details", reportParams, StatsPltf.TOUTIAO, StatsPltf.UM);
        reportParams = null;
    }
}
