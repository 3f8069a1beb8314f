/*
 * Sharpening settings that SvrDeviceInfo holds under the "filter" key; reset, which the
 * constructor also runs, turns sharpening off at value 0 before each reload.
 */
package com.lemon.faceu.compatibility;

import com.lemon.faceu.compatibility.SvrDeviceInfo.ConfigHandler;

public class FilterConfig extends ConfigInjector {

    @ConfigHandler(key = "useSharpen")
    public boolean useSharpen = false;

    @ConfigHandler(key = "sharpenValue")
    public float sharpenValue = 0.0f;

    public FilterConfig() {
        reset();
    }

    public void reset() {
        useSharpen = false;
        sharpenValue = 0.0f;
    }
}
