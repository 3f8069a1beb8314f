/*
 * Reports fixed capability flags: front camera and rotation are both always supported.
 */
package com.lm.fucamera.display;

public class DisplayFeatures {
    public boolean isFrontCameraSupported() {
        return true;
    }

    public boolean isRotationSupported() {
        return true;
    }
}
