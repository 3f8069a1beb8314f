package com.lm.camerabase.frame;

import java.nio.ByteBuffer;

/**
 * A camera frame handed to detection. Its pixels are read through getInfo() while it is ready;
 * inUse marks it as held by the detector until detection is done with it.
 */
public abstract class Frame {

    public static class Info {
        public ByteBuffer data;
        public int width;
        public int height;
        public int rotation;
        public int bufferSize;
        public boolean mirror;
    }

    private volatile boolean inUse;

    public abstract Info getInfo();

    public abstract boolean isReady();

    /** True when getInfo().data already holds the detect-size RGBA copy. */
    public abstract boolean isCopy();

    public abstract void release();

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public boolean isInUse() {
        return inUse;
    }
}
