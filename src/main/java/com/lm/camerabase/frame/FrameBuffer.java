package com.lm.camerabase.frame;

import java.nio.ByteBuffer;

/**
 * A frame over a buffer the caller fills and keeps (one object refilled for every frame). A
 * bufferSize of 42 marks RGBA pixels for the detector.
 */
public class FrameBuffer extends Frame {
    private final Info info = new Info();

    public void fill(ByteBuffer data, int width, int height, int bufferSize) {
        info.data = data;
        info.width = width;
        info.height = height;
        info.bufferSize = bufferSize;
    }

    @Override
    public Info getInfo() {
        return info;
    }

    @Override
    public boolean isReady() {
        return info.data != null;
    }

    @Override
    public boolean isCopy() {
        return false;
    }

    @Override
    public void release() {
    }
}
