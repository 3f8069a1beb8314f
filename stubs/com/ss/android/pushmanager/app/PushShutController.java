/* Stand-in for the push SDK's shut-down controller (not served): keeps the switches the host
 * starts the SDK with, and what NotifyService saves (its apps, location, network switch, next
 * check) in the "push_service" preferences of the app that PushAppRouter holds. */
package com.ss.android.pushmanager.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.pushmanager.AppInfo;
import com.ss.android.pushmanager.router.PushAppRouter;

public class PushShutController {

    private static final PushShutController INSTANCE = new PushShutController();

    public static boolean sDefaultNetworkDisabled = false;
    /** Without the alarm switch the service's alarms don't wake the device. */
    public static boolean sWakeupDisabled = true;

    private static boolean sPushEnabled;
    private static boolean sLogEnabled;
    private static ShutPushType sShutPushType = ShutPushType.BACK_CONTROL;
    private static boolean sAlarmEnabled;
    private static boolean sPushJobEnabled;

    public static void init(boolean pushEnabled, boolean logEnabled, ShutPushType type, boolean alarm, boolean pushJob) {
        sPushEnabled = pushEnabled;
        sLogEnabled = logEnabled;
        sShutPushType = type;
        sAlarmEnabled = alarm;
        sPushJobEnabled = pushJob;
        sWakeupDisabled = !alarm;
    }

    public static ShutPushType getShutPushType() {
        return sShutPushType;
    }

    public static PushShutController getInstance() {
        return INSTANCE;
    }

    public AppInfo getAppInfo() {
        return PushAppRouter.getInstance().getAppInfo();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        return prefs(getAppInfo().getContext());
    }

    public boolean isAllowNetwork() {
        return prefs().getBoolean("allow_network", !sDefaultNetworkDisabled);
    }

    public void saveAllowNetwork(Context context, boolean allow) {
        prefs(context).edit().putBoolean("allow_network", allow).apply();
    }

    public String getLoc() {
        return prefs().getString("loc", "");
    }

    public void saveLoc(Context context, String loc) {
        prefs(context).edit().putString("loc", loc).apply();
    }

    public String getPushApps() {
        return prefs().getString("push_apps", "");
    }

    public void savePushApps(String apps) {
        prefs().edit().putString("push_apps", apps).apply();
    }

    public long getScheduledTime() {
        return prefs().getLong("scheduled_time", 0L);
    }

    public void saveScheduledTime(long time) {
        prefs().edit().putLong("scheduled_time", time).apply();
    }
}
