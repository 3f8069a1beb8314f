/*
 * Static holder of the provider, so that static code such as SvrDeviceInfo can reach the context,
 * the server info and applyConfig. Every method dereferences the field, so setProvider must run
 * first.
 */
package com.lemon.faceu.compatibility;

import android.content.Context;

public final class CompatibilityRegistry {
    private static CompatibilityProvider provider;

    public static Context getContext() {
        return provider.getContext();
    }

    public static void setProvider(CompatibilityProvider compatibilityProvider) {
        provider = compatibilityProvider;
    }

    public static String getServerDeviceInfo() {
        return provider.getServerDeviceInfo();
    }

    public static void applyConfig(RecordConfig recordConfig, CameraConfig2 cameraConfig) {
        provider.applyConfig(recordConfig, cameraConfig);
    }
}
