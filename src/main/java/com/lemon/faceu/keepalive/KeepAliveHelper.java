/*
 * Static setters, getters and a start call for keep-alive settings: service name, account type,
 * interval and an enabled flag. Every method takes no action, and the two getters return fixed
 * values.
 */
package com.lemon.faceu.keepalive;

import android.content.Context;

public class KeepAliveHelper {
    public static void setServiceName(Context context, String name) {
    }

    public static void setAccountType(Context context, String name) {
    }

    public static void start(Context context) {
    }

    public static void setInterval(Context context, int interval) {
    }

    public static void setEnabled(boolean enabled) {
    }

    public static String getAccountType(Context context) {
        return "";
    }

    public static int getInterval(Context context) {
        return 0;
    }
}
