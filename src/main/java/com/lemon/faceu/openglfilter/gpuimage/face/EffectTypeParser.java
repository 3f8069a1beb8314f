package com.lemon.faceu.openglfilter.gpuimage.face;

import java.io.File;

/**
 * Tells how an unzipped effect is driven: an effect of the new engine carries its "params" file
 * and is of face detect type 9; others are 0.
 */
public class EffectTypeParser {
    public static final int TYPE_NEW_ENGINE = 9;

    public static int getFaceDetectType(String effectPath, int effectId) {
        if (effectPath != null && new File(effectPath, "params").exists()) {
            return TYPE_NEW_ENGINE;
        }
        return 0;
    }
}
