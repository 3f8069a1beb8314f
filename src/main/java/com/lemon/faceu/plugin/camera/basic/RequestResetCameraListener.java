/*
 * Event listener that releases the camera of a weakly held fragment by closing it and dropping its
 * camera view. The release always runs on the main thread.
 */
package com.lemon.faceu.plugin.camera.basic;

import android.os.Looper;

import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventListener;

import java.lang.ref.WeakReference;

/**
 * 释放摄像头，重启摄像头
 */
public class RequestResetCameraListener implements EventListener {

    public String TAG = "RequestResetCameraAllListener";
    private WeakReference<CuteCameraFragment> cameraRef = null;

    public RequestResetCameraListener(CuteCameraFragment camera) {
        cameraRef = new WeakReference<>(camera);
    }

    @Override
    public void onEvent(Event event) {
        final CuteCameraFragment fragment = cameraRef.get();
        if (fragment == null) {
            return;
        }
        // The runnable holds the fragment strongly until it runs. Because of the null check on
        // fuCameraView, a second release after the first one does nothing.
        Runnable releaseRunnable = new Runnable() {
            @Override
            public void run() {
                Logger2.i(TAG, "RequestResetCameraAllListener release start, fragment: " + fragment);
                if (fragment.fuCameraView != null) {
                    fragment.closeCamera(true);
                    fragment.fuCameraView = null;
                    Logger2.i(TAG, "RequestResetCameraAllListener release end");
                }
            }
        };
        // release camera must in main thread!
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // Off the main thread the release is posted to the fragment's UI handler, so it
            // happens some time after onEvent returns rather than before.
            fragment.mUiHandler.post(releaseRunnable);
        } else {
            releaseRunnable.run();
        }
    }
}
