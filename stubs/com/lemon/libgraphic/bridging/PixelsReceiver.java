/* Stand-in for com.lemon.libgraphic.bridging.PixelsReceiver of the native image-editing library
 * (libgraphic): the callback that takes exported RGBA pixels. */
package com.lemon.libgraphic.bridging;

public interface PixelsReceiver {
    void onExport(byte[] pixels, int width, int height);
}
