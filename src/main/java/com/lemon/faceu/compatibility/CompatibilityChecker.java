package com.lemon.faceu.compatibility;

/**
 * Run as the camera screen starts: makes sure the server device config is loaded (once) before the
 * camera reads it.
 */
public class CompatibilityChecker {
    public static void check() {
        CompatibilityManager.getInstance().reloadDeviceInfo();
    }
}
