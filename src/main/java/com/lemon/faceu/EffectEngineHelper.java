package com.lemon.faceu;

import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.pieffect.EffectEngineWrapper;

/**
 * Hands out the effect engine wrapper and tracks which renderer holds it. In single instance mode
 * one wrapper is shared by the camera, the album editor and the recorders, and a renderer enters it
 * before drawing and exits it when done.
 */
public class EffectEngineHelper {
    private static final String TAG = "EffectEngineHelper";

    private static boolean singleInstance;
    private static boolean enginePriority;
    private static volatile boolean occupied;
    private static EffectEngineWrapper singleWrapper;
    private static EffectEngineWrapper owner;

    public static class EnterResult {
        private boolean failed;
        private String description = "";

        public boolean isFailed() {
            return failed;
        }

        public String getDescription() {
            return description;
        }
    }

    public static synchronized void init(boolean systemExclusiveInstance, boolean priority) {
        singleInstance = systemExclusiveInstance;
        enginePriority = priority;
    }

    public static synchronized boolean isSingleInstance() {
        return singleInstance;
    }

    /** The shared wrapper in single instance mode, a new one otherwise. */
    public static synchronized EffectEngineWrapper getSingleWrapper() {
        if (!singleInstance) {
            return new EffectEngineWrapper();
        }
        if (singleWrapper == null) {
            singleWrapper = new EffectEngineWrapper();
        }
        return singleWrapper;
    }

    public static void initWrapper(String resourceDir, EffectEngineWrapper wrapper) {
        wrapper.init(resourceDir);
    }

    public static synchronized void enterEngine(EffectEngineWrapper wrapper, EnterResult result, String who) {
        if (wrapper == null) {
            result.failed = true;
            result.description = who + ": no engine";
            return;
        }
        owner = wrapper;
        occupied = true;
        result.failed = false;
        result.description = who;
        Logger2.i(TAG, "enter engine by " + who);
    }

    public static synchronized void exitEngine(String who) {
        owner = null;
        Logger2.i(TAG, "exit engine by " + who);
    }

    public static synchronized boolean ownsWrapper(EffectEngineWrapper wrapper, EnterResult result) {
        return wrapper != null && owner == wrapper;
    }

    /** True when the shared wrapper is held by some renderer. */
    public static synchronized boolean isSingleOccupied() {
        return singleInstance && owner != null;
    }

    public static boolean isOccupied() {
        return occupied;
    }

    public static void setOccupied(boolean value) {
        occupied = value;
    }
}
