/*
 * Static debug-log entry point over a shared DebugLogger that skips null or empty messages and
 * returns -1 for them instead of calling the logger.
 */
package com.lm.components.network.ttnet.log;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class TtnetLogFacade {

    @NonNull
    private static DebugLogger logger = new DebugLogger();

    public static int d(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return logger.d(tag, msg);
        }
        return -1;
    }
}
