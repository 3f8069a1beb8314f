/*
 * Accumulates running statistics over a stream of frame intervals in milliseconds for one of three
 * frame types, then turns a selected subset into a key/value map. The first two nonzero intervals
 * are only stored. From the third on, each interval updates the total, average, frame rate, max
 * and min with their positions and ratios to the average, plus a bit flag. With trackTrend set it
 * also tracks change against the previous interval (near) and against the running average (whole),
 * split into rises and drops. Fields are public so callers read values such as frameRate directly.
 * toMap emits only keys listed in STAT_KEYS, each prefixed with the type.
 */
package com.lemon.faceu.plugin.camera.fps;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FrameTimeStats {
    /**
     * Shared formatter with at most two decimals, e.g. 33.333 becomes 33.33; FrameRateReporter
     * also uses it for its ratios.
     */
    public static final DecimalFormat RATE_FORMAT = new DecimalFormat("#.##");
    private static final List VALID_TYPES = Arrays.asList("preview", "detect", "render");
    private static List<String> TRACKED_TYPES = Arrays.asList("preview", "detect", "render");
    /**
     * Only these keys survive putIfTracked; the first six are put whenever toMap returns a map,
     * the four trend ones only with trackTrend.
     */
    private static List<String> STAT_KEYS = Arrays.asList("base_frame_first_time", "base_average_time", "base_max_time", "base_max_time_fraction", "base_min_time",
            "base_min_time_fraction", "trend_near_change_abs_average_time", "trend_near_change_abs_fraction", "trend_whole_change_abs_average_time", "trend_whole_change_abs_fraction");
    public final String type;
    /**
     * Set at construction; the one-argument constructor leaves it false, so only the base
     * statistics are kept.
     */
    public final boolean trackTrend;

    public long totalTime = 0L;
    public float averageTime = 0;
    public float frameRate = 0;
    public long availableCount = 0L;
    /**
     * count includes the first two intervals and availableCount only those from the third on, so
     * availableCount = count - 2 once count reaches 3.
     */
    public long count = 0L;
    public long lastTime = 0L;
    public long firstTime = 0L;
    /**
     * First three nonzero intervals as recorded; the first two stay out of every average, and the
     * third is the first one counted.
     */
    public long secondTime = 0L;
    public long thirdTime = 0L;
    // 最大值
    public long maxTime = Long.MIN_VALUE;
    /**
     * Indexes count counted intervals from 0, so index 0 is the third recorded interval.
     */
    public long maxTimeIndex = -1;
    public float maxTimeFraction = 0;
    // 最小值
    public long minTime = Long.MAX_VALUE;
    public long minTimeIndex = -1;
    public float minTimeFraction = 0;
    // 0位：maxTime = firstTime,1位：minTime = firstTime,2位：maxTime = 当前帧,3位：minTime = 当前帧
    public long maxMinFlag = 0;
    //上涨
    public float nearRiseAverageTime = 0;
    public float nearRiseFraction = 0;
    public long nearRiseCount = 0L;
    /**
     * Sum of positive differences; nearDropTotalTime below sums the negative ones, so it is zero
     * or negative.
     */
    public long nearRiseTotalTime;
    //下跌
    public float nearDropAverageTime = 0;
    public float nearDropFraction = 0;
    public long nearDropCount = 0L;
    public long nearDropTotalTime;
    //变化
    public long nearChangeCount = 0L;
    public long nearChangeTotalTime = 0L;
    public float nearChangeAverageTime = 0;
    public float nearChangeFraction = 0;
    // 不同符号叠加
    public long nearChangeAbsTotalTime = 0L;
    public float nearChangeAbsAverageTime = 0;
    public float nearChangeAbsFraction = 0;
    // 0代表无变化，1代表上涨，2代表下跌
    public int nearTrendState = 0;
    public int nearAverageTrend = 0;
    public long nearTrendChangeCount = 0L;


    public float wholeRiseAverageTime = 0;
    public long wholeRiseCount = 0L;
    public long wholeRiseTotalTime;
    public float wholeRiseFraction = 0;
    public float wholeDropAverageTime = 0;
    public float wholeDropFraction = 0;
    public long wholeDropCount = 0L;
    public long wholeDropTotalTime;
    /**
     * Differences from a float average are fractional, so the whole totals accumulate in doubles,
     * and the long fields are rounded copies of them.
     */
    private double wholeRiseTotalTimeExact = 0;
    private double wholeDropTotalTimeExact = 0;
    public long wholeChangeCount = 0L;
    public long wholeChangeTotalTime = 0L;
    public float wholeChangeAverageTime = 0;
    public float wholeChangeFraction = 0;
    // 不同符号叠加
    public long wholeChangeAbsTotalTime = 0L;
    public float wholeChangeAbsAverageTime = 0;
    public float wholeChangeAbsFraction = 0;
    // 0代表无变化，1代表上涨，2代表下跌
    public int wholeTrendState = 0;
    public int wholeAverageTrend = 0;
    public long wholeTrendChangeCount = 0L;

    public FrameTimeStats(String type) {
        this(type, false);
    }

    public FrameTimeStats(String type, boolean trackTrend) {
        // Only preview, detect and render are accepted; any other type throws
        // IllegalArgumentException.
        if (!VALID_TYPES.contains(type)) throw new IllegalArgumentException();
        this.type = type;
        this.trackTrend = trackTrend;
    }

    public void recordFrameTime(long time) {
        if (!TRACKED_TYPES.contains(type)) return;
        // Negative intervals throw; zero is skipped without counting, which absorbs the 0 that
        // FrameRateReporter sends for the first event of each type.
        if (time < 0L) throw new IllegalArgumentException();
        if (time == 0L) return;
        count++;
        // Example with intervals 40, 35, 30, 34 ms: 40 and 35 become firstTime and secondTime and
        // return here. 30 is thirdTime and gives average 30 and frame rate 33.33. 34 gives total
        // 64, average 32 and frame rate 31.25.
        if (count < 3) {
            if (count == 1) firstTime = time;
            else if (count == 2) secondTime = time;
            return;
        } else if (availableCount == 0L) {
            thirdTime = time;
        }
        totalTime += time;
        // availableCount is only incremented at the end, so the +1 includes the current interval.
        averageTime = (float) totalTime / (availableCount + 1);
        frameRate = 1000f / averageTime;
        // 最大值
        if (time > maxTime) {
            maxTime = time;
            maxTimeIndex = availableCount;
        }
        // Recomputed every time because averageTime moves even when maxTime does not; after 30 and
        // 34 it is 34 / 32 = 1.06.
        maxTimeFraction = (float) maxTime / averageTime;
        if (maxTime == firstTime) {
            maxMinFlag |= 0x01L;
        } else {
            // The int mask widens to a long with all upper bits set, so only bit 0 is cleared; the
            // same holds for the masks below.
            maxMinFlag &= 0xFFFFFFFE;
        }
        if (maxTime == time) {
            maxMinFlag |= 0x04L;
        } else {
            maxMinFlag &= 0xFFFFFFFB;
        }
        // 最小值
        if (time < minTime) {
            minTime = time;
            minTimeIndex = availableCount;
        }
        minTimeFraction = (float) minTime / averageTime;
        if (minTime == firstTime) {
            maxMinFlag |= 0x02L;
        } else {
            maxMinFlag &= 0xFFFFFFFD;
        }
        if (minTime == time) {
            maxMinFlag |= 0x08L;
        } else {
            maxMinFlag &= 0xFFFFFFF7;
        }

        // Trend needs a previous counted interval, so the first counted one only sets lastTime.
        if (trackTrend && availableCount != 0L) {
            // Continuing 30, 34, 31 with trackTrend: 34 gives +4 (one rise, total 4) and 31 gives
            // -3 (one drop, total -3). The net change total is 1 over 2 changes, averaging 0.5,
            // and the absolute total 7 averages 3.5.
            long diffTime = time - lastTime;
            if (diffTime != 0L) {
                if (diffTime > 0L) {
                    nearRiseTotalTime += diffTime;
                    nearRiseCount++;
                    nearRiseAverageTime = (float) nearRiseTotalTime / nearRiseCount;
                    nearRiseFraction = nearRiseAverageTime / averageTime;
                    if (nearTrendState != 1) {
                        nearTrendState = 1;
                        // Counts entries into the rise or drop state; an equal interval resets the
                        // state to 0, so the next rise or drop counts again.
                        nearTrendChangeCount++;
                    }
                } else {
                    nearDropTotalTime += diffTime;
                    nearDropCount++;
                    nearDropAverageTime = (float) nearDropTotalTime / nearDropCount;
                    nearDropFraction = nearDropAverageTime / averageTime;
                    if (nearTrendState != 2) {
                        nearTrendState = 2;
                        nearTrendChangeCount++;
                    }
                }
                // 1 only when rises win both by count and by total size, 2 when drops win both,
                // otherwise 0.
                if (nearRiseCount > nearDropCount && nearRiseTotalTime > Math.abs(nearDropTotalTime)) {
                    nearAverageTrend = 1;
                } else if (nearRiseCount < nearDropCount && nearRiseTotalTime < Math.abs(nearDropTotalTime)) {
                    nearAverageTrend = 2;
                } else {
                    nearAverageTrend = 0;
                }
                nearChangeCount++;
                // Net change: rises and drops of equal size cancel, unlike the absolute total
                // below.
                nearChangeTotalTime = nearRiseTotalTime + nearDropTotalTime;
                nearChangeAverageTime = (float) nearChangeTotalTime / nearChangeCount;
                nearChangeFraction = nearChangeAverageTime / averageTime;
                nearChangeAbsTotalTime = nearRiseTotalTime + Math.abs(nearDropTotalTime);
                nearChangeAbsAverageTime = (float) nearChangeAbsTotalTime / nearChangeCount;
                nearChangeAbsFraction = nearChangeAbsAverageTime / averageTime;
            } else {
                nearTrendState = 0;
            }

            // Compared with an average that already includes this interval; in the example 34 is 2
            // above 32, and 31 is about 0.67 below 31.67.
            float diffFromAverage = time - averageTime;
            if (diffFromAverage != 0.0F) {
                if (diffFromAverage > 0.0F) {
                    wholeRiseTotalTimeExact += diffFromAverage;
                    wholeRiseTotalTime = Math.round(wholeRiseTotalTimeExact);
                    wholeRiseCount++;
                    wholeRiseAverageTime = (float) (wholeRiseTotalTimeExact / wholeRiseCount);
                    wholeRiseFraction = wholeRiseAverageTime / averageTime;
                    if (wholeTrendState != 1) {
                        wholeTrendState = 1;
                        wholeTrendChangeCount++;
                    }
                } else {
                    wholeDropTotalTimeExact += diffFromAverage;
                    wholeDropTotalTime = Math.round(wholeDropTotalTimeExact);
                    wholeDropCount++;
                    wholeDropAverageTime = (float) (wholeDropTotalTimeExact / wholeDropCount);
                    wholeDropFraction = wholeDropAverageTime / averageTime;
                    if (wholeTrendState != 2) {
                        wholeTrendState = 2;
                        wholeTrendChangeCount++;
                    }
                }
                if (wholeRiseCount > wholeDropCount && wholeRiseTotalTime > Math.abs(wholeDropTotalTime)) {
                    wholeAverageTrend = 1;
                } else if (wholeRiseCount < wholeDropCount && wholeRiseTotalTime < Math.abs(wholeDropTotalTime)) {
                    wholeAverageTrend = 2;
                } else {
                    wholeAverageTrend = 0;
                }
                wholeChangeCount++;
                // Derived from the exact doubles rather than the rounded long fields, so only one
                // rounding step applies.
                wholeChangeTotalTime = Math.round(wholeRiseTotalTimeExact + wholeDropTotalTimeExact);
                wholeChangeAverageTime = (float) ((wholeRiseTotalTimeExact + wholeDropTotalTimeExact) / wholeChangeCount);
                wholeChangeFraction = wholeChangeAverageTime / averageTime;
                wholeChangeAbsTotalTime = Math.round(wholeRiseTotalTimeExact + Math.abs(wholeDropTotalTimeExact));
                wholeChangeAbsAverageTime = (float) ((wholeRiseTotalTimeExact + Math.abs(wholeDropTotalTimeExact)) / wholeChangeCount);
                wholeChangeAbsFraction = wholeChangeAbsAverageTime / averageTime;
            } else {
                wholeTrendState = 0;
            }
        }
        availableCount++;
        lastTime = time;
    }

    public HashMap<String, Object> toMap() {
        // Null when no nonzero interval was ever recorded; FrameRateReporter stops building its
        // report when it gets null.
        if (count == 0L) return null;
        HashMap<String, Object> map = new HashMap<>();
        // putIfTracked drops keys missing from STAT_KEYS, so base_frame_count and many keys below
        // are never emitted.
        putIfTracked(map, "base_frame_count", count);
        putIfTracked(map, "base_frame_rate", RATE_FORMAT.format(frameRate));
        putIfTracked(map, "base_frame_first_time", firstTime);
        putIfTracked(map, "base_frame_second_time", secondTime);
        putIfTracked(map, "base_frame_third_time", thirdTime);

        putIfTracked(map, "base_available_count", availableCount);
        putIfTracked(map, "base_average_time", RATE_FORMAT.format(averageTime));
        putIfTracked(map, "base_total_time", totalTime);
        // 最大值
        putIfTracked(map, "base_max_time", maxTime);
        putIfTracked(map, "base_max_time_index", maxTimeIndex);
        putIfTracked(map, "base_max_time_fraction", RATE_FORMAT.format(maxTimeFraction));
        // 最小值
        putIfTracked(map, "base_min_time", minTime);
        putIfTracked(map, "base_min_time_index", minTimeIndex);
        putIfTracked(map, "base_min_time_fraction", RATE_FORMAT.format(minTimeFraction));
        // 最大最小
        putIfTracked(map, "base_max_min_flag", maxMinFlag);
        if (trackTrend) {
            // Tracking frame time trend
            // 上涨
            putIfTracked(map, "trend_near_rise_total_time", nearRiseTotalTime);
            putIfTracked(map, "trend_near_rise_average_time", RATE_FORMAT.format(nearRiseAverageTime));
            putIfTracked(map, "trend_near_rise_fraction", RATE_FORMAT.format(nearRiseFraction));
            putIfTracked(map, "trend_near_rise_count", nearRiseCount);
            // 下跌
            putIfTracked(map, "trend_near_drop_total_time", nearDropTotalTime);
            putIfTracked(map, "trend_near_drop_average_time", RATE_FORMAT.format(nearDropAverageTime));
            putIfTracked(map, "trend_near_drop_fraction", RATE_FORMAT.format(nearDropFraction));
            putIfTracked(map, "trend_near_drop_count", nearDropCount);
            // 变化
            putIfTracked(map, "trend_near_change_count", nearChangeCount);
            putIfTracked(map, "trend_near_change_total_time", nearChangeTotalTime);
            putIfTracked(map, "trend_near_change_average_time", RATE_FORMAT.format(nearChangeAverageTime));
            putIfTracked(map, "trend_near_change_fraction", RATE_FORMAT.format(nearChangeFraction));
            putIfTracked(map, "trend_near_change_abs_total_time", nearChangeAbsTotalTime);
            putIfTracked(map, "trend_near_change_abs_average_time", RATE_FORMAT.format(nearChangeAbsAverageTime));
            putIfTracked(map, "trend_near_change_abs_fraction", RATE_FORMAT.format(nearChangeAbsFraction));
            putIfTracked(map, "trend_near_trend_change_count", nearTrendChangeCount);
            putIfTracked(map, "trend_near_average_trend", nearAverageTrend);
            // 整个区间跟平均值比较
            // 上涨
            putIfTracked(map, "trend_whole_rise_total_time", wholeRiseTotalTime);
            putIfTracked(map, "trend_whole_rise_average_time", RATE_FORMAT.format(wholeRiseAverageTime));
            putIfTracked(map, "trend_whole_rise_fraction", RATE_FORMAT.format(wholeRiseFraction));
            putIfTracked(map, "trend_whole_rise_count", wholeRiseCount);
            // 下跌
            putIfTracked(map, "trend_whole_drop_total_time", wholeDropTotalTime);
            putIfTracked(map, "trend_whole_drop_average_time", RATE_FORMAT.format(wholeDropAverageTime));
            putIfTracked(map, "trend_whole_drop_fraction", RATE_FORMAT.format(wholeDropFraction));
            putIfTracked(map, "trend_whole_drop_count", wholeDropCount);
            // 变化
            putIfTracked(map, "trend_whole_change_count", wholeChangeCount);
            putIfTracked(map, "trend_whole_change_total_time", wholeChangeTotalTime);
            putIfTracked(map, "trend_whole_change_average_time", RATE_FORMAT.format(wholeChangeAverageTime));
            putIfTracked(map, "trend_whole_change_fraction", RATE_FORMAT.format(wholeChangeFraction));
            putIfTracked(map, "trend_whole_change_abs_total_time", wholeChangeAbsTotalTime);
            putIfTracked(map, "trend_whole_change_abs_average_time", RATE_FORMAT.format(wholeChangeAbsAverageTime));
            putIfTracked(map, "trend_whole_change_abs_fraction", RATE_FORMAT.format(wholeChangeAbsFraction));
            putIfTracked(map, "trend_whole_trend_change_count", wholeTrendChangeCount);
            putIfTracked(map, "trend_whole_average_trend", wholeAverageTrend);
        }
        return map;
    }

    private void putIfTracked(HashMap<String, Object> map, String key, Object val) {
        if (!STAT_KEYS.contains(key)) return;
        map.put(prefixedKey(key), val);
    }

    private String prefixedKey(String key) {
        // The prefix keeps the keys of different types apart, e.g. render_base_max_time, when
        // FrameRateReporter merges all maps into one.
        return type + "_" + key;
    }
}
