package com.lemon.faceu.compatibility;

/**
 * Whether the server's device info has been applied to the compatibility configs.
 */
public class DeviceInfoStatus {
    private static volatile boolean serverInfoApplied;

    public static void setServerInfoApplied(boolean applied) {
        serverInfoApplied = applied;
    }
}
