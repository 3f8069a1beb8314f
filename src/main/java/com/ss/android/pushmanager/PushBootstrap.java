/*
 * Keeps the push module's on/off switches in static fields shared across the process and copies
 * them into the config from PushSettingsManager.getConfig(). Building an instance overwrites every
 * switch, resets networkEnabled to true, writes the service flag and the three switches to the
 * config, and passes the push, log, shut-type, alarm and job flags to PushShutController.init.
 * updateSwitches and setServiceEnabled later change subsets of the same fields and the config
 * together.
 */
package com.ss.android.pushmanager;

import com.ss.android.pushmanager.app.PushShutController;
import com.ss.android.pushmanager.app.ShutPushType;

public class PushBootstrap {
    protected static boolean pushEnabled = false;
    protected static boolean logEnabled = false;
    protected static boolean notifyEnabled = true;
    protected static boolean serviceEnabled = true;
    public static boolean jobServiceEnabled = true;
    public static boolean networkEnabled = true;
    protected static boolean alarmEnabled = false;
    protected static boolean pushJobEnabled = true;
    protected static ShutPushType shutPushType;

    static {
        // Default shut type from class load until a constructor replaces it.
        shutPushType = ShutPushType.BACK_CONTROL;
    }

    public PushBootstrap(boolean pushEnabled,
                         boolean logEnabled,
                         ShutPushType type,
                         boolean notify,
                         boolean service,
                         boolean alarm,
                         boolean pushJob,
                         boolean jobService) {
        PushBootstrap.pushEnabled = pushEnabled;
        PushBootstrap.logEnabled = logEnabled;
        shutPushType = type;
        PushBootstrap.notifyEnabled = notify;
        serviceEnabled = service;
        alarmEnabled = alarm;
        pushJobEnabled = pushJob;
        PushBootstrap.jobServiceEnabled = jobService;
        // Always reset to true here, discarding any earlier updateSwitches value; that true is the
        // third setSwitches argument below.
        PushBootstrap.networkEnabled = true;
        PushSettingsManager.getConfig().setPushEnabled(service);
        PushSettingsManager.getConfig().setSwitches(notify, jobService, networkEnabled);
        PushShutController.init(pushEnabled,
                logEnabled,
                type,
                alarm,
                pushJob);
    }

    /**
     * By position, ocEnabled becomes notifyEnabled and notify becomes networkEnabled, and
     * setSwitches gets the three values in that order.
     */
    public static void updateSwitches(boolean ocEnabled, boolean jobEnabled, boolean notify) {
        PushBootstrap.notifyEnabled = ocEnabled;
        PushBootstrap.jobServiceEnabled = jobEnabled;
        PushBootstrap.networkEnabled = notify;
        PushSettingsManager.getConfig().setSwitches(ocEnabled, jobEnabled, notify);
    }

    public static void setServiceEnabled(boolean enabled) {
        serviceEnabled = enabled;
        PushSettingsManager.getConfig().setPushEnabled(enabled);
    }
}
