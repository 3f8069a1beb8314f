package com.ss.android.eyeu.common.region;

import java.util.Locale;

public class RegionUtils {
    /** The device is set to mainland China. */
    public static boolean isChina() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
