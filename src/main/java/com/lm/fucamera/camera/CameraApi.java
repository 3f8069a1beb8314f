package com.lm.fucamera.camera;

import android.graphics.Point;

/**
 * What the app asks of a camera device. CameraBase runs these calls on its handler thread; the
 * concrete Camera1 drives android.hardware.Camera.
 */
public abstract class CameraApi {

    /**
     * The facing of the camera opened last (true = front); read by the render core when it is
     * built.
     */
    public static boolean FRONT_CAMERA = true;

    /**
     * Passed with each picture request (as its mirror and sound flags).
     */
    protected boolean captureFlag = true;

    public abstract void setStateListener(CameraBase.StateListener listener);

    public abstract void openCamera(CameraParams settings, OpenCallback config);

    public abstract void notifyError(boolean permissionError, String errorMsg);

    public abstract void setParameter(String key, Object value);

    public abstract void autoFocus(Point position, int displayWidth, int displayHeight);

    public abstract boolean isRecording();

    public abstract void setFeatureEnabled(boolean enabled);

    public abstract void setSecondaryFeatureEnabled(boolean enabled);

    public abstract void stopPreview();

    public abstract void takePicture(CaptureCallback pictureCallback);

    public abstract void attachProcessor(OpenCallback config, CameraParams settings);

    public abstract int getDisplayRotation();

    public abstract boolean isZslSupported();

    public interface OpenCallback {
        /**
         * success is false when the device could not be opened (no camera, no permission).
         */
        void onOpenResult(boolean success);
    }

    public interface CaptureCallback {
        /**
         * jpeg is the picture as the device gave it; front tells the facing it came from.
         */
        void onCaptured(byte[] jpeg, boolean front);
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] jpeg);
    }

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }
}
