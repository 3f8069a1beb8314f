/*
 * Installs, once, a process-wide default uncaught exception handler on the main thread after a
 * delay, and makes that handler record a crash-origin event before passing the crash on. The first
 * install call sets the installed flag and posts UncaughtHook to the main looper. When the hook
 * runs, it saves the current default handler and puts itself in its place. On an uncaught
 * exception it reports a LAUNCH or JAVA event at once, sets the crashed flag read through
 * isCrashed, and then forwards to the saved handler.
 */
package com.bytedance.crash.handler;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.crash.CrashConstants;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.event.Event;
import com.bytedance.crash.event.EventFactory;
import com.bytedance.crash.event.EventReporter;
import com.bytedance.crash.util.Logger2;

public class CrashHandlerInstaller {

    /**
     * Set by the first install call, so any later call returns early and only one hook is ever
     * posted.
     */
    private static volatile boolean installed = false;
    /**
     * Becomes true only after the crash-origin event has been handed to EventReporter without
     * throwing.
     */
    private static volatile boolean crashed = false;

    static boolean isCrashed() {
        return crashed;
    }

    /**
     * The delay is converted with a long multiply, so for example 5 seconds becomes 5000 ms
     * without int overflow.
     */
    public static void install(int maxDelaySecond) {
        if (installed) {
            return;
        }
        installed = true;

        // The hook is set later on the main thread, after maxDelaySecond seconds.
        Handler handler = new Handler(Looper.getMainLooper());
        // 真正去挂载
        handler.postDelayed(new UncaughtHook(), maxDelaySecond * 1000L);
    }

    /**
     * One object serves as both the posted task and the installed handler, which is what the
     * identity checks against this rely on.
     */
    private static class UncaughtHook implements Runnable, Thread.UncaughtExceptionHandler {

        private volatile Thread.UncaughtExceptionHandler previousHandler;

        @Override
        public void run() {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (previousHandler != this) {
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                CrashType crashType = CrashType.JAVA;
                if (LaunchDetector.isLaunching()) {
                    crashType = CrashType.LAUNCH;
                }
                Event event = EventFactory.create(crashType, CrashConstants.EventStage.CRASH_ORIGIN, System.currentTimeMillis(), e);
                EventReporter.addEventNow(event);
                CrashHandlerInstaller.crashed = true;
            } catch (Throwable ee) {
                Logger2.warn(ee);
            } finally {
                // The forward runs in finally, so it happens even if building or reporting the
                // event throws; the check against this stops the hook from calling itself if it
                // was already the default when run executed.
                if (null != previousHandler && previousHandler != this) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        }
    }
}
