package com.lemon.faceu.plugin.camera.switcher;

import com.lemon.faceu.plugin.camera.basic.CuteCameraFragment;
import com.lm.fucamera.camera.CameraApi;

import java.lang.ref.WeakReference;

/**
 * Turns the camera screen that was made last to the other camera.
 */
public final class CameraSwitcher {
    public static final CameraSwitcher INSTANCE = new CameraSwitcher();

    private WeakReference<CuteCameraFragment> cameraFragment = new WeakReference<>(null);

    private CameraSwitcher() {
    }

    public void bind(CuteCameraFragment fragment) {
        cameraFragment = new WeakReference<>(fragment);
    }

    public void switchCamera() {
        CuteCameraFragment fragment = cameraFragment.get();
        if (fragment != null) {
            fragment.switchCamera(!CameraApi.FRONT_CAMERA);
        }
    }
}
