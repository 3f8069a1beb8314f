/* Stand-in for the push SDK's settings (not served): keeps the switches the host sets. */
package com.ss.android.pushmanager.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushSettingManager {

    private static final PushSettingManager INSTANCE = new PushSettingManager();
    private final Map<String, Boolean> switches = new HashMap<>();

    public static PushSettingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void notifyAllowPushJobService(Context context, boolean allow) {
        switches.put("push_job_service", allow);
    }

    public synchronized void notifyAllowPushDaemonMonitor(Context context, boolean allow) {
        switches.put("push_daemon_monitor", allow);
    }

    public synchronized void notifyAllowOffAlive(Context context, boolean allow) {
        switches.put("off_alive", allow);
    }

    public synchronized void notifyAllowSettingsNotifyEnable(Context context, boolean allow) {
        switches.put("settings_notify_enable", allow);
    }
}
