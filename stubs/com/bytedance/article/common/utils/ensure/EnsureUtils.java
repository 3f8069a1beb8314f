/* Stand-in for the monitor SDK's EnsureUtils (not served): see the class comment. */
package com.bytedance.article.common.utils.ensure;

import com.bytedance.article.common.monitor.stack.ExceptionMonitor;

/**
 * Stand-in for the monitor SDK's EnsureUtils: a reached "unreachable" point goes to the
 * ExceptionMonitor stand-in, which logs it.
 */
public class EnsureUtils {
    public static void ensureNotReachHere(Throwable t) {
        ExceptionMonitor.ensureNotReachHere(t);
    }
}
