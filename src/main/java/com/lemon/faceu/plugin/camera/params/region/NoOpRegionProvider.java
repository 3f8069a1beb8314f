/*
 * Returns null from all three RegionProvider hooks, so a region gets no crop rectangle and no
 * input or output render from it. DeviceRegionProvider builds on this class and overrides only the
 * crop.
 */
package com.lemon.faceu.plugin.camera.params.region;

import com.lm.fucamera.display.RegionProvider;
import com.lm.fucamera.filter2.FrameRender;

public class NoOpRegionProvider implements RegionProvider {
    @Override
    public int[] getCropRect(RegionProvider.Region region) {
        return null;
    }

    @Override
    public FrameRender getInputRender(RegionProvider.Region region) {
        return null;
    }

    @Override
    public FrameRender getOutputRender(RegionProvider.Region region) {
        return null;
    }
}
