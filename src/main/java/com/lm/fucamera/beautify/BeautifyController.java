package com.lm.fucamera.beautify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

import com.lm.camerabase.utils.CameraOrientationUtils;
import com.lm.camerabase.utils.LogUtils;
import com.lm.fucamera.camera.Camera1;
import com.lm.fucamera.camera.CameraApi;
import com.lm.fucamera.camera.CameraBase;
import com.lm.fucamera.camera.CameraParams;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.controller.CameraResult;
import com.lm.fucamera.display.CapturedBitmap;
import com.lm.fucamera.display.FaceStyleItemView;
import com.lm.fucamera.display.FrameDispatcher;
import com.lm.fucamera.display.FrameProvider;
import com.lm.fucamera.display.RecordThread;
import com.lm.fucamera.display.RegionProvider;

/**
 * Drives the camera behind one camera view: opens it (front or back), starts, pauses and releases
 * it, takes pictures and keeps the beautify settings. The frames go to the view's dispatcher.
 */
public class BeautifyController {
    private static final String TAG = "BeautifyController";

    private final FrameDispatcher dispatcher;
    private final BeautifyState state = new BeautifyState();
    private volatile Camera1 camera;
    private volatile boolean opened;
    private CameraParams params;
    private FaceStyleItemView.EffectListener effectListener;

    public interface OpenCallback {
        void onSuccess(CameraResult result);

        void onFailed();
    }

    public BeautifyController(FrameDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public BeautifyState getFeatures() {
        return state;
    }

    public void setLevel(float level) {
        state.level = level;
    }

    public void setIntParam(String key, int value) {
        state.intParams.put(key, value);
    }

    public void setFeatureEnabled(boolean enabled) {
        state.beautyEnabled = enabled;
        if (camera != null) {
            camera.setFeatureEnabled(enabled);
        }
    }

    public void setSecondaryFeatureEnabled(boolean enabled) {
        state.beautyOptionEnabled = enabled;
        if (camera != null) {
            camera.setSecondaryFeatureEnabled(enabled);
        }
    }

    public void setWhiteBalance(boolean enabled, String whiteBalance) {
        if (camera != null) {
            camera.setParameter("white-balance", enabled ? whiteBalance : "auto");
        }
    }

    public void setEffectListener(FaceStyleItemView.EffectListener listener) {
        effectListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public CameraBase getCamera() {
        return camera;
    }

    /**
     * Opens the camera the params face (closing one already open) and attaches it to the view.
     */
    public void openCamera(final CameraParams params, final OpenCallback callback) {
        this.params = params;
        if (camera == null) {
            camera = new Camera1();
        }
        final Camera1 device = camera;
        CameraApi.OpenCallback result = new CameraApi.OpenCallback() {
            @Override
            public void onOpenResult(boolean success) {
                opened = success;
                LogUtils.i(TAG, "open camera, front: " + params.isFront() + ", success: " + success);
                if (success) {
                    dispatcher.setCamera(device);
                    if (callback != null) {
                        callback.onSuccess(new CameraResult(device.isFront(), device.getPreviewSize()));
                    }
                } else if (callback != null) {
                    callback.onFailed();
                }
            }
        };
        if (opened) {
            device.switchCamera(params, result);
        } else {
            device.openCamera(params, result);
        }
    }

    /** Opens the back or front camera with the last params' size and rate. */
    public void openCamera(boolean isBackCamera, CameraBase.StateListener listener) {
        CameraParams last = params;
        CameraParams next = last == null
                ? new CameraParams(!isBackCamera, 1280, 720, 30, false)
                : new CameraParams(!isBackCamera, last.getWidth(), last.getHeight(), last.getFrameRate(), last.isSupportZsl());
        if (camera == null) {
            camera = new Camera1();
        }
        camera.setStateListener(listener);
        openCamera(next, null);
    }

    public void setPreviewCallback(final FrameProvider.PreviewFrameCallback callback) {
        if (camera == null) {
            return;
        }
        camera.setPreviewListener(callback == null ? null : new CameraApi.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
                callback.onPreviewFrame(data, width, height);
            }
        });
    }

    /** Starts showing frames; false when no camera is open. */
    public boolean start() {
        if (!opened) {
            return false;
        }
        dispatcher.getRenderContext().resume();
        dispatcher.getRenderContext().requestRender();
        return true;
    }

    public void pause() {
        dispatcher.getRenderContext().pause();
    }

    public void resume() {
        dispatcher.getRenderContext().resume();
        if (camera != null && params != null && !camera.isPreviewing()) {
            openCamera(params, null);
        }
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void autoFocus(Point centerPoint, int width, int height) {
        if (camera != null) {
            camera.autoFocus(centerPoint, width, height);
        }
    }

    public void requestRelease() {
        Camera1 device = camera;
        camera = null;
        opened = false;
        dispatcher.setCamera(null);
        if (device != null) {
            device.requestRelease();
        }
    }

    /**
     * Takes a picture with the open camera and hands it, turned upright by the sensor's orientation
     * (the front camera's mirrored, as the preview shows it) and cropped to the action's region, to
     * the action's listener with the faces found; then runs the capture animation's listeners.
     */
    public void applyCaptureAction(final CaptureAction action) {
        Camera1 device = camera;
        if (device == null || !opened) {
            LogUtils.e(TAG, "capture without an open camera");
            return;
        }
        device.takePicture(new CameraApi.CaptureCallback() {
            @Override
            public void onCaptured(byte[] jpeg, boolean front) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (bitmap == null) {
                    LogUtils.e(TAG, "picture could not be decoded");
                    return;
                }
                Matrix upright = new Matrix();
                upright.postRotate(CameraOrientationUtils.getSensorOrientation());
                upright.postScale(front ? -1 : 1, 1);
                bitmap = crop(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), upright, true), action.regionProvider);
                if (action.listener != null) {
                    action.listener.onCaptured(new CapturedBitmap(bitmap),
                            dispatcher.getImageProvider().getFaceDetectResult());
                }
                for (RecordThread.AnimationListener listener : action.animationListeners) {
                    listener.onAnimationStart();
                    listener.onAnimationUpdate(1f);
                    listener.onAnimationEnd();
                }
            }
        });
    }

    private static Bitmap crop(Bitmap bitmap, RegionProvider regionProvider) {
        if (regionProvider == null) {
            return bitmap;
        }
        int[] rect = regionProvider.getCropRect(new RegionProvider.Region(bitmap.getWidth(), bitmap.getHeight()));
        if (rect == null) {
            return bitmap;
        }
        int left = Math.max(0, rect[0]);
        int top = Math.max(0, rect[1]);
        int width = Math.min(bitmap.getWidth() - left, rect[2]);
        int height = Math.min(bitmap.getHeight() - top, rect[3]);
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
