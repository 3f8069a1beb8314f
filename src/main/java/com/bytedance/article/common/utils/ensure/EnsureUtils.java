package com.bytedance.article.common.utils.ensure;

import android.util.Log;

/**
 * Records a failure on a path that should never run; the caller goes on.
 */
public final class EnsureUtils {
    private static final String TAG = "EnsureUtils";

    private EnsureUtils() {
    }

    public static void ensureNotReachHere(Throwable t) {
        Log.e(TAG, "ensureNotReachHere", t);
    }
}
