/*
 * Static holder of listener and callback interfaces plus shared activity counters. The listener
 * fields start null and only contextCallback has a getter.
 */
package com.ss.android.eyeu.common.app;

import android.content.Context;

/**
 * Callback and hook interfaces for application lifecycle and state.
 */
public class Hooks {

    public interface LifecycleListener {
    }

    public interface ActivityListener {
    }

    private static LifecycleListener lifecycleListener = null;
    private static ActivityListener activityListener = null;

    public interface StateListener {
    }

    public interface NetworkListener {
    }

    private static StateListener stateListener = null;
    private static NetworkListener networkListener = null;

    public interface ContextCallback {
        void onContext(Context ctx);
    }
    private static ContextCallback contextCallback = null;

    public interface IntCallback {
        void onResult(int value);
    }

    /**
     * Public mutable statics with no locking; every reader and writer shares the same value.
     */
    public static int activeCount = 0;
    public static int resumeCount = 0;

    /**
     * May return null.
     */
    public static ContextCallback getContextCallback() {
        return contextCallback;
    }
}
