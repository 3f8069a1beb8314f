package com.lm.fucamera.camera;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * What a camera is opened with: facing, wanted preview size, frame rate and ZSL. The app's
 * FuCameraParams overrides the device-specific choices (preview size, orientation, compat values).
 */
public class CameraParams {
    private final boolean front;
    private final int width;
    private final int height;
    private final int frameRate;
    private final boolean zsl;

    public CameraParams(boolean bFront, int nWidth, int nHeight, int nMinApi, boolean bZsl) {
        this.front = bFront;
        this.width = nWidth;
        this.height = nHeight;
        this.frameRate = nMinApi;
        this.zsl = bZsl;
    }

    public boolean isFront() {
        return front;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public boolean isServerFeatureEnabled() {
        return false;
    }

    /**
     * The supported size nearest to the wanted one; sizes are compared long side to long side,
     * since the device lists them in landscape. Null when the list is empty.
     */
    public Point choosePreviewSize(boolean bFront, List<Point> list) {
        int wantLong = Math.max(width, height);
        int wantShort = Math.min(width, height);
        Point best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Point size : list) {
            int diff = Math.abs(Math.max(size.x, size.y) - wantLong) + Math.abs(Math.min(size.x, size.y) - wantShort);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    /**
     * The preview rotation for a portrait screen: the sensor's orientation, counted the other way
     * for the mirrored front camera.
     */
    public int getCameraDisplayOrientation(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - info.orientation % 360) % 360;
        }
        return info.orientation % 360;
    }

    public int getCompatValue() {
        return 0;
    }

    public int getCompatExtraValue() {
        return 0;
    }

    public int getZoomRatio() {
        return 1;
    }

    protected int getTakePictureMode() {
        return 0;
    }

    public boolean isSupportZsl() {
        return zsl;
    }

    public void onTakePictureSizeSelected(Point targetRatio, int supportFlag) {
    }

    /**
     * Milliseconds between a delayed take-picture request and the shot when ZSL is off.
     */
    public long getTakePictureDelay() {
        return 300;
    }
}
