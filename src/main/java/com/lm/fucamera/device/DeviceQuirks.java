/*
 * Checks the Build manufacturer and model strings to tell whether the device is an Oppo whose
 * model contains "R7Plust", or a Samsung or Huawei device.
 */
package com.lm.fucamera.device;

import android.os.Build;

public class DeviceQuirks {

    public static boolean isOppoR7Plus() {
        // The manufacturer test ignores case, but the model test with contains is case-sensitive.
        return Build.MANUFACTURER.equalsIgnoreCase("oppo") && Build.MODEL.contains("R7Plust");
    }

    public static boolean isSamsungOrHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("huawei");
    }
}
