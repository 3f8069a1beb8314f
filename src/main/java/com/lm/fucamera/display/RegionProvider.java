package com.lm.fucamera.display;

import com.lm.fucamera.filter2.FrameRender;

/**
 * Gives the crop rectangle {left, top, width, height} of a captured region, or null to keep it.
 */
public interface RegionProvider {
    int[] getCropRect(Region region);

    FrameRender getInputRender(Region region);

    FrameRender getOutputRender(Region region);

    class Region {
        public final int width;
        public final int height;

        public Region(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
