package com.lm.components.utils;

import com.lm.components.networks.utils.GlInfo;

/**
 * GPU strings read once from an offscreen GL context (GlInfo) and kept.
 */
public final class GpuInfoHelper {

    private static String[] sGlStrings;

    private GpuInfoHelper() {
    }

    private static synchronized String[] glStrings() {
        if (sGlStrings == null) {
            sGlStrings = GlInfo.getGlStrings();
        }
        return sGlStrings;
    }

    public static String getGpuRenderer() {
        return StringUtils2.emptyIfNull(glStrings()[2]);
    }

    /** Vendor, version and renderer, joined by ";". */
    public static String getGpuInfo() {
        String[] s = glStrings();
        return StringUtils2.emptyIfNull(s[0]) + ";" + StringUtils2.emptyIfNull(s[1]) + ";"
                + StringUtils2.emptyIfNull(s[2]);
    }

    /** The GPU's ALU count; GL does not tell it, so 0 (unknown). */
    public static int getGpuAlus() {
        return 0;
    }
}
