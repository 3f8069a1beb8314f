/*
 * Builds the push configuration. Eight options go to the push library's base constructor, and the
 * rest are stored in static fields and forwarded to app data, push settings and the application's
 * startup flags.
 */
package com.ss.android.eyeu.common.app;

import com.ss.android.eyeu.common.push.PushSettings;
import com.ss.android.pushmanager.PushBootstrap;
import com.ss.android.pushmanager.app.ShutPushType;

public class PushConfigurator extends PushBootstrap {

    /**
     * All these fields are static, so each construction overwrites them for the whole process and
     * the last instance wins.
     */
    public static boolean debugMode = false;
    protected static boolean notifyEnabled2 = false;
    protected static boolean soundEnabled = false;
    protected static boolean vibrateEnabled = false;
    protected static boolean lightEnabled = false;
    protected static boolean badgeEnabled = false;
    protected static boolean pushOn = true;
    protected static boolean silentMode = false;
    protected static boolean alertOnce = false;
    protected static boolean foregroundPush = false;
    protected static boolean keepAliveEnabled = false;
    protected static boolean bootStart = false;

    public PushConfigurator(boolean notifyEnabled2, boolean soundEnabled, ShutPushType shutType, boolean enableNotification,
                            boolean vibrateEnabled, boolean enableJob, boolean allowJob, boolean useJobService,
                            boolean enableRest, boolean lightEnabled, boolean enableService, boolean badgeEnabled,
                            boolean enableProcess, boolean pushOn, boolean debugMode, boolean silentMode, boolean alertOnce,
                            boolean foregroundPush, boolean keepAliveEnabled, boolean bootStart) {
        super(enableNotification, enableJob, shutType, allowJob, useJobService, enableService, enableProcess, enableRest);


        PushConfigurator.notifyEnabled2 = notifyEnabled2;
        PushConfigurator.soundEnabled = soundEnabled;
        PushConfigurator.vibrateEnabled = vibrateEnabled;
        PushConfigurator.lightEnabled = lightEnabled;
        PushConfigurator.badgeEnabled = badgeEnabled;
        PushConfigurator.pushOn = pushOn;
        PushConfigurator.debugMode = debugMode;
        PushConfigurator.silentMode = silentMode;
        PushConfigurator.alertOnce = alertOnce;
        PushConfigurator.foregroundPush = foregroundPush;
        PushConfigurator.keepAliveEnabled = keepAliveEnabled;
        PushConfigurator.bootStart = bootStart;
        // The second value is the inherited notifyEnabled field, not the enableNotification
        // parameter.
        BaseAppData.setPushConfig(PushConfigurator.notifyEnabled2, notifyEnabled, PushConfigurator.soundEnabled, PushConfigurator.vibrateEnabled, PushConfigurator.lightEnabled, PushConfigurator.badgeEnabled, PushConfigurator.pushOn);
        // Push settings take the shut type and default-enabled flag from the inherited fields.
        PushSettings.sShutPushType = shutPushType;
        PushSettings.sEnabledByDefault = pushJobEnabled;
        // pushJobEnabled becomes BaseApplication2.skipExtraInit and silentMode becomes
        // killOnBroadcast, so a silent configuration lets a kill broadcast end the process.
        BaseApplication2.setFlags(pushJobEnabled, PushConfigurator.silentMode);
    }
}
