package com.lm.camerabase.utils;

import com.lm.camerabase.detect.DetectConfig;

/**
 * Turns the detect flags the applied effects ask for ("|"-separated abilities, e.g.
 * "ability_age|ability_gender|") into the detector's config. The only abilities the tree names
 * (age, gender) have no switch in the config, and nothing names the flags of its switches, so the
 * config keeps its defaults.
 */
public class DetectConfigParser {

    public static DetectConfig parse(String flags) {
        return new DetectConfig();
    }
}
