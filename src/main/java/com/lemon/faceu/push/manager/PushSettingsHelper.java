/*
 * Maps a push settings JSON object onto push SDK switches, using the application context from
 * AppSettings.
 */
package com.lemon.faceu.push.manager;

import android.content.Context;

import com.lemon.faceu.common.settings.AppSettings;
import com.ss.android.pushmanager.client.PushSettingManager;

import org.json.JSONObject;

public class PushSettingsHelper {

    //是否启用 JobService
    public static void notifyAllowPushJobService(Context context, boolean enablePushJobService) {
        PushSettingManager.getInstance().notifyAllowPushJobService(context, enablePushJobService);
    }

    //是否启用保活监控
    public static void notifyAllowPushDaemonMonitor(Context context, boolean enable) {
        PushSettingManager.getInstance().notifyAllowPushDaemonMonitor(context, enable);
    }

    private static void notifyAllowOffAlive(Context context, boolean offAlive) {
        PushSettingManager.getInstance().notifyAllowOffAlive(context, offAlive);
    }

    private static void notifyAllowSettingsNotifyEnable(Context context, boolean enable) {
        PushSettingManager.getInstance().notifyAllowSettingsNotifyEnable(context, enable);
    }

    /**
     * optInt returns 0 for a missing or non-numeric key, so a feature stays enabled unless its key
     * is exactly 1; e.g. closeJobSchedule 1 disables the job service, while an absent key leaves
     * it on.
     */
    public static void applyPushSettings(JSONObject json) {
        Context context = AppSettings.getInstance().getContext();
        // true: 启用 JobService
        // false: 关闭 JobService
        notifyAllowPushJobService(context, json.optInt("closeJobSchedule") != 1);

        json.optInt("closeOnePix");
        // Off-alive is turned off on every call, whatever the JSON holds.
        notifyAllowOffAlive(context, false);

        // The same exactly-1 rule decides the settings-notify switch.
        notifyAllowSettingsNotifyEnable(context, json.optInt("closeTouTiaoPush") != 1);
    }
}
