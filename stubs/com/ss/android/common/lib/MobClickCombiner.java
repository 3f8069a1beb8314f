/* Stand-in for the app-log SDK's MobClickCombiner (one call reporting to Umeng and AppLog): there
 * is no Umeng here, so events go to the stand-in AppLog. */
package com.ss.android.common.lib;

import android.content.Context;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

public final class MobClickCombiner {

    /** The Umeng agent a host may load at run time (none here); the stand-in keeps it. */
    public interface IUmengAgent {
    }

    private static IUmengAgent umengAgent;
    private static String umengChannel;

    private MobClickCombiner() {
    }

    public static void setUmengAgent(IUmengAgent agent) {
        umengAgent = agent;
    }

    private static String versionName;
    private static int versionCode;

    public static void setVersionInfo(String name, int code) {
        versionName = name;
        versionCode = code;
    }

    public static void setUmengChannel(String channel) {
        umengChannel = channel;
    }

    public static void onEvent(Context context, String event, String label) {
        AppLog.onEvent(context, "umeng", event, label, 0L, 0L, null);
    }

    public static void onEvent(Context context, String event, String label, long value, long extValue, JSONObject ext) {
        AppLog.onEvent(context, "umeng", event, label, value, extValue, ext);
    }

    public static void onEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject ext) {
        AppLog.onEvent(context, category, tag, label, value, extValue, ext);
    }

    public static void onResume(Context context) {
        AppLog.onResume(context);
    }

    public static void onPause(Context context) {
        AppLog.onPause(context);
    }
}
