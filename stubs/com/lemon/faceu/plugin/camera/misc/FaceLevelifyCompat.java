/* Stand-in for the renderer's per-device face-level adjustment of an effect's section config (nothing here says how a device level changes it): the config goes on as parsed. */
package com.lemon.faceu.plugin.camera.misc;

import com.lemon.faceu.openglfilter.gpuimage.multisection.SectionConfig;

/**
 * Where an effect's section config would be adjusted for this device's face level before its
 * filter is built; no adjustment is known, so the config goes on as parsed.
 */
public class FaceLevelifyCompat {
    private static final FaceLevelifyCompat sInstance = new FaceLevelifyCompat();

    public static FaceLevelifyCompat getInstance() {
        return sInstance;
    }

    public SectionConfig applyLevelifyCompat(long effectId, SectionConfig config) {
        return config;
    }
}
