/* Stand-in for com.lemon.libgraphic.objective.Picture of the native image-editing library
 * (libgraphic): the picture being edited; keeps its pixels and size, does no GL work. */
package com.lemon.libgraphic.objective;

import com.lemon.libgraphic.bridging.PixelsWrap;

public class Picture {
    private final PixelsWrap pixels;
    private int width;
    private int height;

    public Picture(PixelsWrap pixels) {
        this.pixels = pixels;
        this.width = pixels.width;
        this.height = pixels.height;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
