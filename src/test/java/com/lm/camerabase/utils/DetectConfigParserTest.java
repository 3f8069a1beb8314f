package com.lm.camerabase.utils;

import com.lm.camerabase.detect.DetectConfig;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The effects' detect flags, as the renderers hand them on, switch the detector's abilities. */
public class DetectConfigParserTest {

    @Test
    public void eachNamedAbilityIsSwitchedOnAndOthersChangeNothing() {
        DetectConfig config = DetectConfigParser.parse("face|skeleton|ability_bg_mask|hand|ability_age|ability_gender|");
        assertTrue(config.skeletonEnabled);
        assertTrue(config.bgMaskEnabled);
        assertFalse(config.slamEnabled || config.saveFrame);

        config = DetectConfigParser.parse("slam|save_frame|");
        assertTrue(config.slamEnabled && config.saveFrame);
        assertFalse(config.skeletonEnabled || config.bgMaskEnabled);
    }
}
