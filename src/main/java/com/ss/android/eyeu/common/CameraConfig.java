package com.ss.android.eyeu.common;

import com.ss.android.medialib.config.MediaPathConfig;

/** The camera screen's record-button setting: how much wider its ring is drawn while recording. */
public class CameraConfig {
    public static float recordingStrokeScale = MediaPathConfig.recordingStrokeScale;
}
