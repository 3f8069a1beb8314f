/*
 * Holds the voip PBO-reader switch; reset, run by the constructor and before each SvrDeviceInfo
 * load, turns it on by default for API 25 (N_MR1) and newer.
 */
package com.lemon.faceu.compatibility;

import android.os.Build;

import com.lemon.faceu.compatibility.SvrDeviceInfo.ConfigHandler;

public class VoipConfig extends ConfigInjector {
    @ConfigHandler(key = "usepboreader")
    public boolean usePboReader;

    public VoipConfig() {
        reset();
    }

    public void reset() {
        usePboReader = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }
}
