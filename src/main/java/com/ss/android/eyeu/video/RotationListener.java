/*
 * Callback through which CameraHelper reports the camera display orientation in degrees.
 */
package com.ss.android.eyeu.video;

public interface RotationListener {
    void onRotationChanged(int degree);
}
