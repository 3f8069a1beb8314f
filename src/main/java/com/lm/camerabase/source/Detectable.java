package com.lm.camerabase.source;

import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.utils.SizeHolder;

import java.nio.ByteBuffer;

/**
 * A picture the detector can run on: its RGBA pixels at a detect size, the device direction
 * (0 to 3) it was taken in, and the result object the detection is written to.
 */
public interface Detectable {

    int getDirection();

    /** The RGBA pixels; the detect size is written to size. */
    ByteBuffer toBuffer(SizeHolder.Dimension size);

    FaceDetectResult getResult();
}
