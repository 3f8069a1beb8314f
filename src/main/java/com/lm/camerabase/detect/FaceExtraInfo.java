package com.lm.camerabase.detect;

/**
 * Extra per-frame detection info beside the faces.
 */
public class FaceExtraInfo {
}
