/*
 * Process-wide slot for the active NetworkConfig: setting it also installs the config's log
 * delegate into NetworkLog, and getConfig returns null until setConfig runs.
 */
package com.lm.components.networks;

import android.support.annotation.NonNull;

public class NetworkConfigHolder {

    private static NetworkConfig config;

    public static void setConfig(@NonNull NetworkConfig networkConfig) {
        config = networkConfig;
        NetworkLog.setLogDelegate(config.createLogDelegate());
    }

    @NonNull
    public static NetworkConfig getConfig() {
        return config;
    }
}
