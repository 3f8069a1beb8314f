package com.lm.camerabase.stats;

import com.lm.camerabase.utils.LogUtils;

/**
 * Process-wide entry for the camera core's statistics; the reporter writes each event to the log.
 */
public class Stats {

    public interface Reporter {
        void report(StatEvent event);
    }

    private static final Stats INSTANCE = new Stats();

    private final Reporter reporter = new Reporter() {
        @Override
        public void report(StatEvent event) {
            LogUtils.d("Stats", String.valueOf(event));
        }
    };

    public static Stats instance() {
        return INSTANCE;
    }

    public Reporter getReporter() {
        return reporter;
    }
}
