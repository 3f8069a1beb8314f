package com.lemon.faceu.openglfilter.gpuimage.multisection;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterData;

import java.util.HashMap;
import java.util.Map;

/**
 * An effect's sections: which one is current, whether its audio plays, and per section the
 * states keyed by filter value.
 */
public class SectionConfig extends FilterData {
    public boolean audioEnabled = true;
    public String currentSection;
    public Map<String, Map<Integer, SectionState>> sectionStates = new HashMap<>();

    public static class SectionState {
    }
}
