/*
 * Fills the camera library's parameter hooks from the server device config in SvrDeviceInfo, from
 * CameraCompat and from stored settings. Preview size, zoom ratio, compatibility values, ZSL
 * support and picture mode all consult the device config; preview size and ZSL also use the base
 * class. Display orientation combines the sensor angle with the screen rotation and reports
 * devices whose result is 0 or 180. When no target ratio is chosen for the picture size, the
 * high-quality capture helper is switched to video type 1.
 */
package com.lemon.faceu.plugin.camera.params;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.compatibility.CameraCompat;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.plugin.camera.hqcapture.HqTakePictureHelper;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.fucamera.camera.CameraParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuCameraParams extends CameraParams {
    public FuCameraParams(boolean bFront, int nWidth, int nHeight, int nMinApi, boolean bZsl) {
        super(bFront, nWidth, nHeight, nMinApi, bZsl);
    }

    @Override
    public boolean isServerFeatureEnabled() {
        // True only when stored setting 20163 equals 1 (it defaults to 0) and the device config
        // does not disable the feature.
        return KVSysConfigStorage.getInstance().getInt(20163, 0) == 1 && !SvrDeviceInfo.cameraConfig.featureDisabled;
    }

    @Override
    public Point choosePreviewSize(boolean bFront, List<Point> list) {
        // Front and back each have their own override. When the matching side has enableConvert
        // set, its configured width and height are returned without looking at the list; otherwise
        // the base class chooses from the list.
        return (bFront && SvrDeviceInfo.cameraConfig.frontConfig.enableConvert ? new Point(SvrDeviceInfo.cameraConfig.frontConfig.preWidth, SvrDeviceInfo.cameraConfig.frontConfig.preHeight)
                : (!bFront && SvrDeviceInfo.cameraConfig.backConfig.enableConvert ? new Point(SvrDeviceInfo.cameraConfig.backConfig.preWidth, SvrDeviceInfo.cameraConfig.backConfig.preHeight)
                : super.choosePreviewSize(bFront, list)));
    }

    @Override
    public int getCameraDisplayOrientation(int id) {
        int cameraDisplayRotation = CameraCompat.getInstance().getCameraOrientation(id);
        WindowManager localWindowManager = (WindowManager) AppSettings.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotationDegrees = 0;
        // A missing window manager counts as rotation 0, and any value not listed leaves
        // rotationDegrees at 0.
        switch (localWindowManager != null ? localWindowManager.getDefaultDisplay().getRotation() : 0) {
            case Surface.ROTATION_0:
                rotationDegrees = 0;
                break;
            case Surface.ROTATION_90:
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 270;
                break;
        }
        // Adding 360 keeps the difference non-negative before the modulo. For example, sensor 90
        // and screen 270 give (90 - 270 + 360) % 360 = 180.
        int result = (cameraDisplayRotation - rotationDegrees + 360) % 360;
        // report devices whose resulting orientation is 0 or 180 degrees
        if (result == 0 || 180 == result) {
            Map<String, String> map = new HashMap<>();
            map.put("device", Build.MANUFACTURER + " : " + Build.MODEL);
            ReportManager.getInstance().reportEvent("special_camera_rotation_device", map);
        }
        return result;
    }

    @Override
    public int getCompatValue() {
        return CameraCompat.compatInfo.getCompatValue();
    }

    @Override
    public int getCompatExtraValue() {
        return CameraCompat.compatInfo.getCompatExtraValue();
    }

    @Override
    public int getZoomRatio() {
        int zoomRatio = SvrDeviceInfo.cameraConfig.zoomRatio;
        // A negative configured ratio falls back to 1, while zero passes through unchanged.
        return zoomRatio < 0 ? 1 : zoomRatio;
    }

    @Override
    protected int getTakePictureMode() {
        boolean isSupportHq = HqTakePictureHelper.isHqCaptureConfigEnabled();
        boolean isHqWith3X = isHqWith3X();
        boolean isHqTakePicture = isHqWithXType();
        Logger2.d("FuCameraParams", "isSupportHqTakePicture: " + isSupportHq + "   isHqWith3X: " + isHqWith3X);
        // Checks run in order. With HQ off the normal mode is used; HQ with 3X uses the hq3x mode;
        // HQ with the X type uses the normal mode; any other case uses the hq mode.
        if (!isSupportHq) {
            return SvrDeviceInfo.cameraConfig.normalTakePictureMode;
        }
        if (isHqWith3X) {
            return SvrDeviceInfo.cameraConfig.hq3xTakePictureMode;
        }
        if (isHqTakePicture) {
            return SvrDeviceInfo.cameraConfig.normalTakePictureMode;
        }
        return SvrDeviceInfo.cameraConfig.hqTakePictureMode;
    }

    private boolean isHqWithXType() {
        return HqTakePictureHelper.isHqWithXType();
    }

    private boolean isHqWith3X() {
        return HqTakePictureHelper.isHqWithThreeXType();
    }

    private void setHqWithVideoType() {
        HqTakePictureHelper.setHqWithVideoType(1);
    }

    @Override
    public boolean isSupportZsl() {
        // ZSL is reported only when both the device config flag for the current facing and the
        // base class allow it.
        boolean isSupportZsl = SvrDeviceInfo.cameraConfig.supportsFlag(isFront()) && super.isSupportZsl();
        Logger2.i("FuCameraParams", "isSupportZsl: " + isSupportZsl + ", front: " + isFront());
        return isSupportZsl;
    }

    @Override
    public void onTakePictureSizeSelected(Point targetRatio, int supportFlag) {
        // Only a null target ratio has an effect; any non-null ratio returns without changing
        // anything.
        if (targetRatio != null) {
            return;
        } else {
            setHqWithVideoType();
        }
    }
}
