/*
 * Turns the platform's per-activity lifecycle callbacks into app-level foreground and background
 * events, and passes every callback on to registered LifecycleListener objects. Nothing is
 * delivered until registerCallbacks has been called with the Application; addListener and
 * removeListener work at any time. A count of started activities decides the transitions: a start
 * that brings it to one signals onForeground, and a stop that brings it to zero or below signals
 * onBackground.
 */
package com.lemon.faceu.common.settings;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lemon.faceu.sdk.utils.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifeCycleManager {

    private String TAG = "ActivityLifeCycleManager";
    /**
     * Number of activities started and not yet stopped; changed only by the callback registered in
     * registerCallbacks.
     */
    private int foregroundCount = 0;
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener that adds or removes listeners
     * during dispatch does not disturb the loop in progress.
     */
    private List<LifecycleListener> mListeners = new CopyOnWriteArrayList<>(); // 线程安全

    /**
     * Every method has an empty body, so subclasses override only the events they need.
     */
    public static abstract class LifecycleListener
            implements Application.ActivityLifecycleCallbacks {

        public void onForeground() {

        }

        public void onBackground() {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily; class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static ActivityLifeCycleManager instance = new ActivityLifeCycleManager();
    }

    private ActivityLifeCycleManager() {

    }

    public static ActivityLifeCycleManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each call registers a new callback object; calling it twice would deliver every event to
     * listeners twice and move foregroundCount by two per activity.
     */
    public void registerCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                for (LifecycleListener listener : mListeners) {
                    listener.onActivityCreated(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(final Activity activity) {
                foregroundCount++;
                // Example: A starts (0 to 1, onForeground), B starts (2), A stops (1), B stops (0,
                // onBackground). onForeground is sent before the per-activity onActivityStarted.
                if (foregroundCount == 1) {
                    Logger2.d(TAG, "go foreground");
                    for (LifecycleListener listener : mListeners) {
                        listener.onForeground();
                    }
                }

                for (LifecycleListener listener : mListeners) {
                    listener.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                for (LifecycleListener listener : mListeners) {
                    listener.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (LifecycleListener listener : mListeners) {
                    listener.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                foregroundCount--;
                // Uses <= 0, so a count that has gone negative still reports background;
                // onBackground is sent before onActivityStopped.
                if (foregroundCount <= 0) {
                    Logger2.d(TAG, "go background");
                    for (LifecycleListener listener : mListeners) {
                        listener.onBackground();
                    }
                }

                for (LifecycleListener listener : mListeners) {
                    listener.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                for (LifecycleListener listener : mListeners) {
                    listener.onActivitySaveInstanceState(activity, outState);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (LifecycleListener listener : mListeners) {
                    listener.onActivityDestroyed(activity);
                }
            }
        });
    }

    public void addListener(LifecycleListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        mListeners.remove(listener);
    }
}
