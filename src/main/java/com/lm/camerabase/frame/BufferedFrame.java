package com.lm.camerabase.frame;

/**
 * A frame that holds the camera's raw NV21 preview buffer; flipped is set once the detector has
 * rotated it into its own buffer.
 */
public abstract class BufferedFrame extends Frame {

    public boolean flipped;
}
