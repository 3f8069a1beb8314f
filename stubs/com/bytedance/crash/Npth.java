/* Stand-in for the Npth crash SDK entry. Keeps the common params and whether it was
 * initialized; installs no handler and uploads nothing (there is no native part). */
package com.bytedance.crash;

import android.content.Context;

public final class Npth {

    private static final ConfigManager CONFIG = new ConfigManager();
    private static volatile ICommonParams sParams;
    private static volatile boolean sInitialized;

    private Npth() {
    }

    public static void init(Context context, ICommonParams params) {
        sParams = params;
    }

    public static void initialize() {
        sInitialized = true;
    }

    public static void enableJavaCrash() {
    }

    public static void enableNativeCrash() {
    }

    public static ConfigManager getConfigManager() {
        return CONFIG;
    }

    public static ICommonParams getCommonParams() {
        return sParams;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
