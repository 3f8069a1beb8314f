package com.lm.camerabase.detect;

/**
 * The background mask of a detection: width x height mask bytes for a detectWidth x detectHeight
 * frame.
 */
public class MaskData {
    public byte[] imageData;
    public int width;
    public int height;
    public int detectWidth;
    public int detectHeight;
    public boolean reversed;

    public void reset() {
        imageData = null;
        width = 0;
        height = 0;
        detectWidth = 0;
        detectHeight = 0;
        reversed = false;
    }
}
