/*
 * Supplies frames as width, height, a ByteBuffer of pixels and a rotation value.
 */
package com.lemon.faceu.decorate.render;

import java.nio.ByteBuffer;

public interface FrameSource {
    Frame getFrame();

    public static class Frame{
        public int width;
        public int height;
        public ByteBuffer buffer;
        public int rotation;
    }
}
