/* Stand-in for the push SDK's supervisor of its service (not served): the native supervisor it
 * talks to is not shipped, so it only counts the starts it is handed. */
package com.ss.android.message;

import android.content.Context;
import android.content.Intent;

public class ServiceSupervisor {

    private static ServiceSupervisor sInstance;
    private int starts;

    public static synchronized ServiceSupervisor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ServiceSupervisor();
        }
        return sInstance;
    }

    public synchronized void handleStart(Intent intent, boolean firstStart) {
        starts++;
    }
}
