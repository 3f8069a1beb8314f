package com.lm.fucamera.controller;

import android.graphics.Point;

/**
 * What an opened camera gives: its facing and preview size.
 */
public class CameraResult {
    public final boolean frontCamera;
    public final Point previewSize;

    public CameraResult(boolean frontCamera, Point previewSize) {
        this.frontCamera = frontCamera;
        this.previewSize = previewSize;
    }
}
