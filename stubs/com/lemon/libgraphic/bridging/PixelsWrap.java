/* Stand-in for com.lemon.libgraphic.bridging.PixelsWrap of the native image-editing library
 * (libgraphic): holds RGBA pixels and their size for ImageEditing.createPicture. */
package com.lemon.libgraphic.bridging;

import java.nio.ByteBuffer;

public class PixelsWrap {
    public final ByteBuffer buffer;
    public final int width;
    public final int height;

    public PixelsWrap(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }
}
