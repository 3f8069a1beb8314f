package com.lm.components.report;

/**
 * Report platforms: TOUTIAO is the AppLog/Tea channel (TTReportManager), UM (Umeng) goes to the
 * log-only LogReporter.
 */
public enum StatsPltf {
    TOUTIAO, UM
}
