package com.lm.camerabase.detect;

import com.lm.camerabase.common.Sizes;

/**
 * Picks the size frames are scaled to for detection: the short side at most 360 pixels, e.g.
 * 720x1280 gives 360x640; smaller frames keep their size.
 */
public class ImageSizeUtils {
    private static final int MAX_SHORT_SIDE = 360;

    public static Sizes.Size getDetectSize(int width, int height) {
        int shortSide = Math.min(width, height);
        if (shortSide <= MAX_SHORT_SIDE) {
            return new Sizes.Size(width, height);
        }
        float scale = MAX_SHORT_SIDE / (float) shortSide;
        return new Sizes.Size(Math.round(width * scale), Math.round(height * scale));
    }
}
