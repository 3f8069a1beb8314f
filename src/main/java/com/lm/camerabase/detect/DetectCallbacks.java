package com.lm.camerabase.detect;

import com.lm.camerabase.frame.Frame;

/**
 * What the face detector tells its users.
 */
public interface DetectCallbacks {

    /** Told after each submitted frame whether a face was found in it. */
    interface Callback {
        void onDetectResult(boolean detected, Frame frame);
    }

    /** Gets the result of each request round. */
    interface DetectListener {
        void onResult(FaceDetectResult result);
    }
}
