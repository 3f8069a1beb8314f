/* Stand-in for the app-log SDK's AliYunUUIDHandler (com.ss.android.common.applog): the handler
 * that would read the AliYun OS device UUID; there is none on this host. */
package com.ss.android.common.applog;

public final class AliYunUUIDHandler {

    private static final AliYunUUIDHandler INSTANCE = new AliYunUUIDHandler();

    private AliYunUUIDHandler() {
    }

    public static AliYunUUIDHandler inst() {
        return INSTANCE;
    }
}
