package com.lm.components.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUtils {

    private static final String PREFS = "components_device";
    private static final String KEY_UUID = "device_uuid";

    private DeviceUtils() {
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Eight cores or more count as high end. */
    public static boolean isHighEndDevice() {
        return getCpuCoreCount() >= 8;
    }

    public static boolean isFullScreenDevice() {
        return CameraModeUtils.isTallScreen();
    }

    /** The navigation bar takes space: the real display is taller than the app's area. */
    public static boolean isNavigationBarShowing(Context context) {
        return CameraModeUtils.getRealScreenHeight() - CameraModeUtils.getScreenHeight()
                > CameraModeUtils.getStatusBarHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return CameraModeUtils.getStatusBarHeight(context);
    }

    /** A random id made on first use and kept in preferences. */
    public static synchronized String getDeviceUuid() {
        Context context = AppContext.getAppContext();
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, id).apply();
        }
        return id;
    }
}
