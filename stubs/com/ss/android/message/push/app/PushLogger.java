/* Stand-in for the push SDK's service logger (not served): writes to the push log. */
package com.ss.android.message.push.app;

import android.content.Context;

import com.ss.android.message.log.PushLog;

public class PushLogger {

    public static void log(Context context, String message) {
        PushLog.write(context, System.currentTimeMillis() + " " + message);
    }
}
