package com.lemon.faceu.compatibility;

import android.hardware.Camera;

/**
 * Device camera facts the camera params ask for: the sensor orientation of each camera and the
 * compat values handed to the camera layer.
 */
public class CameraCompat {
    public static final CompatInfo compatInfo = new CompatInfo();
    private static final CameraCompat INSTANCE = new CameraCompat();

    public static CameraCompat getInstance() {
        return INSTANCE;
    }

    /** The sensor orientation of camera id, in degrees. */
    public int getCameraOrientation(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.orientation;
    }

    public static class CompatInfo {
        private int compatValue;
        private int compatExtraValue;

        public int getCompatValue() {
            return compatValue;
        }

        public int getCompatExtraValue() {
            return compatExtraValue;
        }
    }
}
