package com.lm.camerabase.detect;

import com.lm.camerabase.common.Request;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.common.Sizes;
import com.lm.camerabase.frame.Frame;
import com.lm.camerabase.source.Detectable;

/**
 * The face detector as the camera core sees it: frames or repeating requests go in, results are
 * read back with fillDetectResult or reach the listeners.
 */
public interface DetectorApi extends DetectCallbacks {

    void registerCallback(String key, Callback callback);

    void clearResult();

    void setMaxFaces(int max);

    void setConfig(DetectConfig config);

    boolean submitFrame(Frame frame, Rotation rotation, int orientation);

    int fillDetectResult(FaceDetectResult result, int screenWidth, int screenHeight);

    Sizes.Size getFrameSize();

    boolean submitRequest(Request<? extends Detectable> request);
}
