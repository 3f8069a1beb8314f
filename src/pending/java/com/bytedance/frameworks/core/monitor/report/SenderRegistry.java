/*
 * Process-wide lookup of uploaders by app id and of senders by app id plus channel, with "default"
 * as the app id when none is given. sendTo refuses empty input, unknown keys and blocked senders
 * before it delegates.
 */
package com.bytedance.frameworks.core.monitor.report;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class SenderRegistry {

    private static ConcurrentHashMap<String, Sender> senders = new ConcurrentHashMap<String, Sender>();

    private static ConcurrentHashMap<String, ReportUploader> uploaders = new ConcurrentHashMap<String, ReportUploader>();

    public static void registerUploader(ReportUploader u) {
        registerUploader("default", u);
    }

    public static void registerUploader(String appId, ReportUploader u) {
        // ConcurrentHashMap rejects nulls, so a null appId or uploader throws
        // NullPointerException; registering again replaces the earlier entry.
        uploaders.put(appId, u);
    }

    public static ReportUploader getUploader(String appId) {
        return uploaders.get(appId);
    }

    public static void registerSender(String appId, String reportChannel, Sender sender) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(reportChannel) || sender == null)
            return;
        // The key is plain concatenation: app "default" and channel "monitor" give
        // "defaultmonitor".
        senders.put(appId + reportChannel, sender);
    }


    public static void registerSender(String reportChannel, Sender sender) {
        registerSender("default", reportChannel, sender);
    }

    public static boolean sendTo(String appId, String reportChannel, String msg) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(reportChannel) || TextUtils.isEmpty(msg))
            return false;
        Sender s = senders.get(appId + reportChannel);
        if (s == null)
            return false;
        if (s.isBlocked())
            return false;  //目前处于用户禁报期
        return s.send(msg);
    }


    public static boolean send(String msg) {
        return sendTo("default", "monitor", msg);
    }


}
