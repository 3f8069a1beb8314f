package com.lm.camerabase.detect;

/**
 * Per-face features the detector reports beside the landmarks.
 */
public class FaceFeature {
}
