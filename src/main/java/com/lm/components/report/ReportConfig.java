/*
 * Static, mutable settings: the packaging channel name and the preference key for local report
 * debugging.
 */
package com.lm.components.report;

public final class ReportConfig {

    //这里设置打包渠道
    public static String CHANNEL = "Release";

    //设置日志上报时是否使用本地日志上报来测试
    public static String REPORT_DEBUG_PREF_KEY = "pref_key_enable_report_debug";
}
