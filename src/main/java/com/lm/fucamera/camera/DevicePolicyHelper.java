package com.lm.fucamera.camera;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * Whether a device admin has switched the camera off.
 */
public class DevicePolicyHelper {

    public static boolean isCameraEnabled(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm == null || !dpm.getCameraDisabled(null);
    }
}
