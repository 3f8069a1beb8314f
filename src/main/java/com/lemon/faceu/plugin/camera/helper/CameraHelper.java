package com.lemon.faceu.plugin.camera.helper;

import android.graphics.Point;

import com.lm.fucamera.beautify.BeautifyController;
import com.lm.fucamera.camera.CameraBase;
import com.lm.fucamera.camera.CameraParams;
import com.lm.fucamera.display.FrameProvider;
import com.lm.fucamera.display.IFuCameraView;

/**
 * The camera fragment's calls on its camera view: open, start, pause and close the camera behind
 * the view, and the camera settings. Every call takes the view and does nothing without one.
 */
public class CameraHelper {
    public static final CameraHelper INSTANCE = new CameraHelper();

    /** The view the fragment works with now; cleared by reset. */
    private IFuCameraView currentView;

    private CameraHelper() {
    }

    public void bindView(IFuCameraView view) {
        currentView = view;
    }

    public void attachView(IFuCameraView view) {
        currentView = view;
    }

    public void reset() {
        currentView = null;
    }

    public BeautifyController getController(IFuCameraView view) {
        if (view == null || view.getFuCameraCore() == null) {
            return null;
        }
        return view.getFuCameraCore().getBeautifier();
    }

    public boolean isCameraOpened(IFuCameraView view) {
        BeautifyController controller = getController(view);
        return controller != null && controller.isOpened() && view == currentView;
    }

    public void openCamera(IFuCameraView view, CameraParams params, BeautifyController.OpenCallback callback) {
        BeautifyController controller = getController(view);
        if (controller == null) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        controller.openCamera(params, callback);
    }

    /** Starts showing frames; false when the view has no open camera. */
    public boolean startView(IFuCameraView view) {
        BeautifyController controller = getController(view);
        if (controller == null) {
            return false;
        }
        view.onResume();
        return controller.start();
    }

    public void pauseView(IFuCameraView view) {
        BeautifyController controller = getController(view);
        if (controller != null) {
            controller.pause();
            view.onPause();
        }
    }

    /**
     * Releases the camera; the listener hears when it is closed. Without keepView the view's
     * render core is released too.
     */
    public void closeCamera(IFuCameraView view, boolean keepView, CameraBase.StateListener listener) {
        BeautifyController controller = getController(view);
        if (controller == null) {
            return;
        }
        CameraBase camera = controller.getCamera();
        if (camera != null) {
            camera.setStateListener(listener);
        }
        if (keepView) {
            controller.requestRelease();
        } else {
            view.release();
        }
    }

    public void setPreviewCallback(IFuCameraView view, FrameProvider.PreviewFrameCallback callback) {
        BeautifyController controller = getController(view);
        if (controller != null) {
            controller.setPreviewCallback(callback);
        }
    }

    /** Runs the work on the view's GL thread, where the effect engine lives. */
    public void runOnEffect(IFuCameraView view, Runnable runnable) {
        if (view != null) {
            view.queueEvent(runnable);
        }
    }

    public void focusAt(IFuCameraView view, Point point, int width, int height) {
        BeautifyController controller = getController(view);
        if (controller != null) {
            controller.autoFocus(point, width, height);
        }
    }

    public void setWhiteBalance(IFuCameraView view, boolean enabled, String whiteBalance) {
        BeautifyController controller = getController(view);
        if (controller != null) {
            controller.setWhiteBalance(enabled, whiteBalance);
        }
    }

    public void setFlash(IFuCameraView view, boolean on) {
        setParameter(view, "flash-mode", on ? "torch" : "off");
    }

    public void setExposure(IFuCameraView view, float percent) {
        setParameter(view, "exposure-compensation", Math.round(percent));
    }

    /** Continuous focus when on, fixed focus when off. */
    public void setOption(IFuCameraView view, boolean isFocus) {
        setParameter(view, "focus-mode", isFocus ? "continuous-picture" : "fixed");
    }

    private void setParameter(IFuCameraView view, String key, Object value) {
        BeautifyController controller = getController(view);
        if (controller != null && controller.getCamera() != null) {
            controller.getCamera().setParameter(key, value);
        }
    }
}
