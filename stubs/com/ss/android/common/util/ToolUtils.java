/* Stand-in for the maker's common SDK ToolUtils: process, package and notification checks done
 * with the platform APIs. */
package com.ss.android.common.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.os.UserManager;
import android.text.TextUtils;

import java.util.List;

public final class ToolUtils {

    private ToolUtils() {
    }

    public static String getCurProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    public static boolean isMainProcess(Context context) {
        return context != null && TextUtils.equals(getCurProcessName(context), context.getPackageName());
    }

    /** The push message process, named "<package>:push". */
    public static boolean isMessageProcess(Context context) {
        return context != null && TextUtils.equals(getCurProcessName(context), context.getPackageName() + ":push");
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApplicationForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (TextUtils.equals(info.processName, packageName)) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm == null || nm.areNotificationsEnabled();
    }

    public static long getUserSerial(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um == null ? 0 : um.getSerialNumberForUser(Process.myUserHandle());
    }

    /** Package/activity of the default browser, "" when there is none. */
    public static String getDefaultBrowserString(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return "";
        }
        return info.activityInfo.packageName + "/" + info.activityInfo.name;
    }

    /** The zip entry name without the "../" parts that would lead out of the target dir. */
    public static String handleZipEntryGetNameLeak(String name) {
        return name == null ? "" : name.replace("../", "").replace("..\\", "");
    }

    /** Whether the service className of packageName is running. */
    public static boolean isServiceRunning(Context context, String packageName, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service != null && TextUtils.equals(info.service.getPackageName(), packageName)
                    && TextUtils.equals(info.service.getClassName(), className)) {
                return true;
            }
        }
        return false;
    }
}
