/*
 * Display feature switches for the camera. Rotation support comes from a stored config value, and
 * front camera support comes from device info combined with a static flag.
 */
package com.lemon.faceu.plugin.camera.params;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lm.fucamera.display.DisplayFeatures;

public class CameraConfig2 extends DisplayFeatures{

    public static boolean enabled = false;

    @Override
    public boolean isRotationSupported(){
        // Key 20153 defaults to 0, so rotation counts as supported unless a nonzero value is
        // stored.
        int useCamera2 = KVSysConfigStorage.getInstance().getInt(20153, 0);
        return useCamera2 == 0;
    }

    @Override
    public boolean isFrontCameraSupported() {
        return SvrDeviceInfo.cameraConfig.smoothModeSupported && SvrDeviceInfo.cameraConfig.smoothModeValue != 0
                && enabled;
    }
}
