/* Stand-in for the push SDK's exception reporter (not served): logs what the service catches. */
package com.ss.android.message;

import android.util.Log;

public class ExceptionReporter {

    public static void report(Throwable e) {
        Log.w("PushService", "caught", e);
    }
}
