package com.lm.camerabase.utils;

import android.text.TextUtils;

import com.lm.camerabase.detect.DetectConfig;

/**
 * Turns the detect flags the applied effects ask for ("|"-separated abilities, e.g.
 * "ability_age|ability_bg_mask|") into the detector's config. Abilities the config has no switch
 * for (age, gender ...) are skipped.
 */
public class DetectConfigParser {

    public static DetectConfig parse(String flags) {
        DetectConfig config = new DetectConfig();
        if (TextUtils.isEmpty(flags)) {
            return config;
        }
        for (String flag : flags.split("\\|")) {
            switch (flag.trim()) {
                case "ability_save_frame":
                    config.saveFrame = true;
                    break;
                case "ability_bg_mask":
                    config.bgMaskEnabled = true;
                    break;
                case "ability_slam":
                    config.slamEnabled = true;
                    break;
                case "ability_skeleton":
                    config.skeletonEnabled = true;
                    break;
                default:
                    break;
            }
        }
        return config;
    }
}
