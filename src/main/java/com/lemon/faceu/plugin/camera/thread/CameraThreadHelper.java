package com.lemon.faceu.plugin.camera.thread;

import com.lm.fucamera.display.IFuCameraView;

/**
 * Runs work on the camera view's GL thread.
 */
public class CameraThreadHelper {
    public static final CameraThreadHelper INSTANCE = new CameraThreadHelper();

    private CameraThreadHelper() {
    }

    /** Queues the work on the view's GL thread; without a view nothing runs. */
    public void queueEvent(IFuCameraView view, Runnable event) {
        if (view != null) {
            view.queueEvent(event);
        }
    }
}
