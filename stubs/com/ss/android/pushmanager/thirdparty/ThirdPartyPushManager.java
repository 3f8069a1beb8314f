/* Stand-in for the push SDK's third-party push setup (not served): no vendor push channel is
 * present, so init only records that it ran. */
package com.ss.android.pushmanager.thirdparty;

public class ThirdPartyPushManager {
    private static boolean initialized;

    public static synchronized void init() {
        initialized = true;
    }
}
