package com.lemon.faceu.background.userlog;

import android.os.Build;

import com.lemon.faceu.sdk.utils.Logger2;

/** Writes the device and app version to the log, so a log file tells where it came from. */
public class UserLog {

    public static void logUserInfo() {
        Logger2.i("UserLog", "device: %s %s, android %s (api %d), app 5.2.1 (5212)",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }
}
