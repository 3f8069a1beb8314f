package com.lm.camerabase.utils;

import com.lm.camerabase.detect.DetectConfig;

/**
 * Turns the detect flags the applied effects ask for into the detector's config. The flags come
 * "|"-separated with a trailing "|", e.g. "face|hand|ability_age|ability_gender|" (the camera adds
 * the last two); a flag is a detector switch named as those are, with or without the "ability_"
 * prefix: "skeleton", "slam", "bg_mask" and "save_frame" turn on the DetectConfig field of that
 * name. Faces, hands and the age and gender attributes are always detected, so those flags, and
 * any other, change nothing.
 */
public class DetectConfigParser {

    public static DetectConfig parse(String flags) {
        DetectConfig config = new DetectConfig();
        if (flags == null) {
            return config;
        }
        for (String flag : flags.split("\\|")) {
            String name = flag.trim().toLowerCase();
            if (name.startsWith("ability_")) {
                name = name.substring("ability_".length());
            }
            if (name.equals("skeleton")) {
                config.skeletonEnabled = true;
            } else if (name.equals("slam")) {
                config.slamEnabled = true;
            } else if (name.equals("bg_mask")) {
                config.bgMaskEnabled = true;
            } else if (name.equals("save_frame")) {
                config.saveFrame = true;
            }
        }
        return config;
    }
}
