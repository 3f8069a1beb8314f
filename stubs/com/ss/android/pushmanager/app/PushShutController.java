/* Stand-in for the push SDK's shut-down controller (not served): keeps the switches the host
 * starts the SDK with; no push service runs here to stop. */
package com.ss.android.pushmanager.app;

public class PushShutController {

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
    }
}
