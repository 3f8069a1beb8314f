package com.lemon.faceu.plugin.camera.middleware;

import com.lm.camerabase.detect.FaceDetectResult;

/**
 * Hears each frame's face detection result and the size it was detected at.
 */
public interface FaceListener {
    void setCvResult(FaceDetectResult cvResult, int processWidth, int processHeight);
}
