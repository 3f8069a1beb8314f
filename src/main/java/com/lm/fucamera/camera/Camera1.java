package com.lm.fucamera.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.lm.camerabase.utils.CameraOrientationUtils;
import com.lm.camerabase.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera device over android.hardware.Camera. Every call runs on its own "fucamera" thread
 * (CameraBase.MessageHandler). The preview goes to a detached SurfaceTexture that the renderer
 * attaches with attachToGlContext; frames also reach the frame and preview listeners.
 */
public class Camera1 extends CameraBase {
    private static final String TAG = "Camera1";

    private final HandlerThread thread;
    private Camera camera;
    private int cameraId = -1;
    private boolean front;

    public Camera1() {
        thread = new HandlerThread("fucamera");
        thread.start();
        handler = new MessageHandler(thread.getLooper());
    }

    /**
     * Closes the open device and opens the one the settings face; same path as openCamera.
     */
    public void switchCamera(CameraParams settings, CameraApi.OpenCallback config) {
        opening = true;
        handler.obtainMessage(2, new Object[]{settings, config}).sendToTarget();
    }

    public boolean isFront() {
        return front;
    }

    /**
     * The id of the first camera facing that way, or -1 when the device has none.
     */
    static int findCameraId(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onOpenCamera(Object context) {
        Object[] args = (Object[]) context;
        CameraParams settings = (CameraParams) args[0];
        CameraApi.OpenCallback callback = (CameraApi.OpenCallback) args[1];
        closeDevice();
        state = CameraState.OPENING;
        boolean success = false;
        int id = findCameraId(settings.isFront());
        if (id >= 0) {
            try {
                camera = Camera.open(id);
                cameraId = id;
                front = settings.isFront();
                cameraSettings = settings;
                configure(settings);
                startPreviewInternal();
                FRONT_CAMERA = front;
                CameraOrientationUtils.setCameraInfo(front, ((Camera.CameraInfo) getCameraInfo()).orientation);
                success = true;
            } catch (RuntimeException e) {
                LogUtils.e(TAG, "open camera " + id + " failed", e);
                closeDevice();
            }
        }
        if (!success) {
            errorCount++;
            state = CameraState.UNOPEN;
            checkCameraPermission();
        }
        opening = false;
        if (callback != null) {
            callback.onOpenResult(success);
        }
        notifyStateChanged();
    }

    private void configure(CameraParams settings) {
        Camera.Parameters parameters = camera.getParameters();
        List<Point> sizes = new ArrayList<>();
        List<Camera.Size> supported = parameters.getSupportedPreviewSizes();
        if (supported != null) {
            for (Camera.Size size : supported) {
                sizes.add(new Point(size.width, size.height));
            }
        }
        Point size = sizes.isEmpty() ? null : settings.choosePreviewSize(settings.isFront(), sizes);
        if (size != null) {
            parameters.setPreviewSize(size.x, size.y);
            previewSize = size;
        } else {
            previewSize = new Point(settings.getWidth(), settings.getHeight());
        }
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        if (pictureSizes != null && !pictureSizes.isEmpty()) {
            Camera.Size biggest = Collections.max(pictureSizes, (a, b) -> a.width * a.height - b.width * b.height);
            parameters.setPictureSize(biggest.width, biggest.height);
            pictureSize = new Point(biggest.width, biggest.height);
        }
        camera.setParameters(parameters);
        displayRotation = settings.getCameraDisplayOrientation(cameraId);
        camera.setDisplayOrientation(displayRotation);
    }

    private void startPreviewInternal() {
        synchronized (textureLock) {
            if (surfaceTexture == null) {
                surfaceTexture = new SurfaceTexture(false);
                textureReleased = false;
                textureLock.notifyAll();
            }
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                lastFrameTime = SystemClock.uptimeMillis();
                if (frameListener != null) {
                    frameListener.onFrame(data);
                }
                if (previewListener != null) {
                    previewListener.onPreviewFrame(data, previewSize.x, previewSize.y);
                } else {
                    onNoPreviewCallback();
                }
            }
        });
        camera.startPreview();
        synchronized (stateLock) {
            state = CameraState.PREVIEW;
        }
        previewStarted = true;
        paused = false;
        BaseTextureNotify();
    }

    private void BaseTextureNotify() {
        synchronized (callbackLock) {
            TextureListener listener = textureListenerRef != null ? textureListenerRef.get() : null;
            if (listener != null) {
                listener.onSurfaceTextureAvailable(surfaceTexture);
            }
        }
    }

    private void notifyStateChanged() {
        synchronized (this) {
            if (cameraCallback != null) {
                cameraCallback.onStateChanged(this);
            }
        }
    }

    private void closeDevice() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewStarted = false;
        cameraId = -1;
    }

    @Override
    protected void releaseInternal() {
        closeDevice();
        super.releaseInternal();
    }

    @Override
    protected int processTakePicture(final PictureRequest request) {
        if (camera == null || !previewStarted) {
            return -1;
        }
        final boolean shotFront = front;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                if (request.listener != null) {
                    request.listener.onCaptured(data, shotFront);
                }
                resumeAfterShot();
            }
        });
        return 0;
    }

    @Override
    protected void onTakePicture(final CameraApi.PictureCallback pictureCallback) {
        if (camera == null || !previewStarted) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                if (pictureCallback != null) {
                    pictureCallback.onPictureTaken(data);
                }
                resumeAfterShot();
            }
        });
    }

    /**
     * The device stops its preview to take a picture; it starts again unless paused meanwhile.
     */
    private void resumeAfterShot() {
        if (camera != null && !paused) {
            camera.startPreview();
        }
    }

    @Override
    protected void onAttachProcessor(CameraParams settings, PictureRequest request, CameraApi.OpenCallback config) {
        LogUtils.i(TAG, "no frame processor on this device");
    }

    @Override
    protected void autoFocusRegion(float x, float y, int width, int height, boolean p4, boolean p5, boolean p6) {
        if (camera == null || width <= 0 || height <= 0) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            // Focus areas run from -1000 to 1000 across the preview.
            int cx = clamp((int) (x / width * 2000 - 1000), -900, 900);
            int cy = clamp((int) (y / height * 2000 - 1000), -900, 900);
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000));
            parameters.setFocusAreas(areas);
            camera.setParameters(parameters);
        }
        camera.autoFocus(null);
    }

    @Override
    protected void onErrorReported(boolean permissionError, String msg) {
        errorCount++;
        LogUtils.e(TAG, "camera error, permission: " + permissionError + ", " + msg);
        notifyStateChanged();
    }

    @Override
    protected void onSetFaceDetection(boolean enabled) {
        if (camera == null || camera.getParameters().getMaxNumDetectedFaces() <= 0) {
            return;
        }
        if (enabled) {
            camera.startFaceDetection();
        } else {
            camera.stopFaceDetection();
        }
    }

    @Override
    protected void onSetFlash(boolean enabled) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    @Override
    protected void onSetParameter(Object param) {
        if (camera == null) {
            return;
        }
        Object[] keyValue = (Object[]) param;
        Camera.Parameters parameters = camera.getParameters();
        parameters.set((String) keyValue[0], String.valueOf(keyValue[1]));
        camera.setParameters(parameters);
    }

    @Override
    protected void onSetSmooth(boolean enabled) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(enabled);
            camera.setParameters(parameters);
        }
    }

    @Override
    protected void onResumePreview() {
        if (camera != null && (!previewStarted || paused)) {
            startPreviewInternal();
        }
    }

    @Override
    protected void onPausePreview() {
        if (camera != null) {
            camera.stopPreview();
        }
        paused = true;
        previewStarted = false;
        synchronized (stateLock) {
            state = CameraState.PAUSE;
        }
    }

    @Override
    protected void onStopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
        previewStarted = false;
        synchronized (stateLock) {
            state = camera != null ? CameraState.OPENED : CameraState.UNOPEN;
        }
    }

    @Override
    public Object getCameraInfo() {
        if (cameraId < 0) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    @Override
    public long getFrameTimestamp() {
        return lastFrameTime;
    }

    @Override
    public boolean isZslSupported() {
        return cameraSettings != null && cameraSettings.isSupportZsl();
    }
}
