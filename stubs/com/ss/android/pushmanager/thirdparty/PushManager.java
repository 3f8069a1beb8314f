/* Stand-in for the push SDK's third-party channel manager (not served): no vendor push channel
 * is present on this host, so none is available and none registers. */
package com.ss.android.pushmanager.thirdparty;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager inst() {
        return INSTANCE;
    }

    public boolean isPushAvailable(Context context, int pushType) {
        return false;
    }

    public void registerPush(Context context, int pushType) {
    }

    public void unregisterPush(Context context, int pushType) {
    }

    public void setAlias(Context context, String alias, int pushType) {
    }
}
