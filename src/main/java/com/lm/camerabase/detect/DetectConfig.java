package com.lm.camerabase.detect;

/**
 * What the detector should run beside faces: background mask, slam, skeleton, and whether it
 * keeps a copy of the detected frame for the result.
 */
public class DetectConfig {
    public boolean saveFrame;
    public boolean bgMaskEnabled;
    public boolean slamEnabled;
    public boolean skeletonEnabled;

    /** A copy to hand to the detect thread, so later changes here don't reach it. */
    public DetectConfig getPayload() {
        DetectConfig copy = new DetectConfig();
        copy.saveFrame = saveFrame;
        copy.bgMaskEnabled = bgMaskEnabled;
        copy.slamEnabled = slamEnabled;
        copy.skeletonEnabled = skeletonEnabled;
        return copy;
    }
}
