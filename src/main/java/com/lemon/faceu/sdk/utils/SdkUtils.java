package com.lemon.faceu.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks of what the device offers to the camera SDK.
 */
public class SdkUtils {
    /** The device has a camera the SDK can open. */
    public static boolean isSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
