/* Stand-in for the crash/exception monitor SDK (not served): see the class comment. */
package com.bytedance.article.common.monitor.stack;

import android.util.Log;

/**
 * Stand-in for the crash/exception monitor SDK's ExceptionMonitor: a reached "unreachable" point
 * is only logged.
 */
public class ExceptionMonitor {
    public static void ensureNotReachHere(Throwable t) {
        Log.w("ExceptionMonitor", "ensureNotReachHere", t);
    }
}
