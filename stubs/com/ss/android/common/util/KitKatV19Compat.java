/* Stand-in for the maker's common SDK KitKatV19Compat (com.ss.android.common.util, not served):
 * an exact alarm from KitKat on. */
package com.ss.android.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class KitKatV19Compat {

    public static void setAlarmTime(AlarmManager manager, int type, long triggerAt, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= 19) {
            manager.setExact(type, triggerAt, operation);
        } else {
            manager.set(type, triggerAt, operation);
        }
    }
}
