/*
 * Stores the application's app key in a static field written through a single setter.
 */
package com.ss.android.eyeu.common.app;

public class AppKeyStore {
    private static String appKey;

    public static void setAppKey(String appKey) {
        AppKeyStore.appKey = appKey;
    }
}
