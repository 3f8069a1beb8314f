/*
 * Static hub for permission reporting. It finds the Application, registers a lifecycle tracker on
 * it, and forwards per-permission events and results to the single PermissionCallback. The tracker
 * keeps a recency-ordered list of live activities and a started count. getContext uses that list
 * to hand out the top activity while the app is in the foreground, and the application otherwise.
 * Every dispatch method is a no-op until a callback is set through setup.
 */
package com.lm.components.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class PermissionManager {
    /**
     * Shared by every dispatch method; while it is null, events are dropped silently.
     */
    private static PermissionCallback callback;
    /**
     * Registered on the application once by init; it holds the activity stack that getContext
     * reads.
     */
    private static final LifecycleTracker lifecycleTracker = new LifecycleTracker();
    @SuppressLint("StaticFieldLeak")
    private static Application app;

    /**
     * With a context, its application is used and the callback stored; with null, the application
     * is found reflectively and the callback is left as it was.
     */
    static void setup(Context context, PermissionCallback cb) {
        if (context == null) {
            init(currentApplication());
        } else {
            init((Application) context.getApplicationContext());
            callback = cb;
        }
    }

    /**
     * Only the first call while app is unset has an effect, so the tracker is registered once;
     * later calls, even with another application, change nothing.
     */
    private static void init(Application application) {
        if (app == null) {
            if (application == null) {
                app = currentApplication();
            } else {
                app = application;
            }
            // Activities already running when this registers are tracked once they start or resume
            // again, or are found by getTopActivity's reflective fallback.
            app.registerActivityLifecycleCallbacks(lifecycleTracker);
        }
    }

    /**
     * Returns the cached application, or finds it reflectively and caches it through init, which
     * also registers the tracker.
     */
    private static Application getApplication() {
        if (app != null) {
            return app;
        }
        Application application = currentApplication();
        init(application);
        return application;
    }

    /**
     * Calls ActivityThread.currentActivityThread().getApplication() through reflection. A
     * reflective failure or a null result ends in a NullPointerException, so this method never
     * returns null.
     */
    private static Application currentApplication() {
        Class<?> activityThreadClass;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentMethod = activityThreadClass.getMethod("currentActivityThread");
            Object activityThreadObject = currentMethod.invoke(null);
            Method method = activityThreadClass.getMethod("getApplication");
            Object application = method.invoke(activityThreadObject);
            if (application == null) {
                throw new NullPointerException("u should init first");
            } else {
                return (Application) application;
            }
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        } catch (ClassNotFoundException e4) {
            e4.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }

    /**
     * While the app is in the foreground the newest tracked activity is preferred; otherwise, or
     * when no activity is found, the application is returned.
     */
    static Context getContext() {
        if (isAppInForeground()) {
            Activity activity = lifecycleTracker.getTopActivity();
            return activity == null ? getApplication() : activity;
        } else {
            return getApplication();
        }
    }

    /**
     * Decides on the first process whose importance equals 100: true only if that process name
     * equals this package name. A null or empty list, or no such entry, gives false.
     */
    static boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == 100) {
                return appProcess.processName.equals(getApplication().getPackageName());
            }
        }

        return false;
    }

    /**
     * Sends one onPermissionEvent per permission in list order; a null or empty list sends
     * nothing.
     */
    static void dispatchEvents(List<String> permissionList, String scene) {
        if (permissionList != null && !permissionList.isEmpty()) {
            Iterator iterator = permissionList.iterator();

            while (iterator.hasNext()) {
                String permission = (String) iterator.next();
                dispatchEvent(permission, scene);
            }

        }
    }

    /**
     * Each permission is reported as granted, with rationaleRequired false.
     */
    static void dispatchGranted(List<String> grantedList, String scene) {
        if (grantedList != null && !grantedList.isEmpty()) {
            Iterator iterator = grantedList.iterator();

            while (iterator.hasNext()) {
                String permission = (String) iterator.next();
                dispatchResult(permission, scene, true, false);
            }

        }
    }

    /**
     * activity is needed because shouldShowRationale is asked per permission; the flag sent is its
     * negation.
     */
    static void dispatchDenied(List<String> deniedList, String scene, Activity activity) {
        if (deniedList != null && !deniedList.isEmpty()) {
            Iterator iterator = deniedList.iterator();

            while (iterator.hasNext()) {
                String permission = (String) iterator.next();
                // Without a rationale to show, the user chose not to be asked again.
                dispatchResult(permission, scene, false, !PermissionChecker.shouldShowRationale(activity, permission));
            }

        }
    }

    private static void dispatchEvent(String permission, String scene) {
        if (callback != null) {
            callback.onPermissionEvent(permission, scene);
        }

    }

    private static void dispatchResult(String permission, String scene, boolean granted, boolean rationateRequired) {
        if (callback != null) {
            callback.onPermissionResult(permission, scene, granted, rationateRequired);
        }

    }

    /**
     * The proxy activity calls this when a request ends with permissions for a guide and no guide
     * listener is set on the request.
     */
    public static void dispatchRequestFinished(ArrayList<String> resultList, PermissionRequest request) {
        if (callback != null) {
            callback.onRequestFinished(resultList, request);
        }

    }

    /**
     * Keeps activities ordered by their latest create, start or resume, with the newest last. It
     * also counts started activities to detect the app moving between foreground and background.
     */
    static class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

        final LinkedList<Activity> activities;
        final HashMap<Object, ForegroundListener> listeners;
        /**
         * Number of started, not yet stopped activities, not counting restarts after configuration
         * changes.
         */
        private int startedCount;
        /**
         * Drops below zero when an activity stops for a configuration change; the next start pays
         * it back instead of raising startedCount.
         */
        private int configChangeCount;


        LifecycleTracker() {
            this.activities = new LinkedList<>();
            this.listeners = new HashMap<>();
            this.startedCount = 0;
            this.configChangeCount = 0;
        }

        public void onActivityCreated(Activity activity, Bundle bundle) {
            this.trackActivity(activity);

        }

        /**
         * Foreground is announced before counting, so a start with the count at 0 notifies. On
         * rotation, the stop leaves configChangeCount at -1 and startedCount at 1; the restart
         * sees 1, does not notify, and returns configChangeCount to 0.
         */
        public void onActivityStarted(Activity activity) {
            this.trackActivity(activity);
            if (this.startedCount <= 0) {
                this.notifyForeground(true);
            }

            if (this.configChangeCount < 0) {
                ++this.configChangeCount;
            } else {
                ++this.startedCount;
            }

        }

        public void onActivityResumed(Activity activity) {
            this.trackActivity(activity);

        }

        public void onActivityPaused(Activity activity) {

        }

        /**
         * A configuration-change stop leaves startedCount alone, so rotation never reports
         * background; an ordinary stop that takes the count to 0 does.
         */
        public void onActivityStopped(Activity activity) {
            if (activity.isChangingConfigurations()) {
                --this.configChangeCount;
            } else {
                --this.startedCount;
                if (this.startedCount <= 0) {
                    this.notifyForeground(false);
                }
            }
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        /**
         * Only destroy removes an activity; stopped activities stay in the list.
         */
        public void onActivityDestroyed(Activity activity) {
            this.activities.remove(activity);

        }

        private void notifyForeground(boolean isForeground) {
            if (this.listeners.isEmpty()) {
                return;
            }
            for (ForegroundListener listener : this.listeners.values()) {
                // a null listener ends the notification
                if (listener == null) {
                    return;
                }

                if (isForeground) {
                    listener.onForeground();
                } else {
                    listener.onBackground();
                }
            }
        }

        /**
         * A known activity moves to the tail unless it is already last, and a new one is appended,
         * so the list has no duplicates and getLast is always the newest.
         */
        private void trackActivity(Activity activity) {
            if (this.activities.contains(activity)) {
                if (!this.activities.getLast().equals(activity)) {
                    this.activities.remove(activity);
                    this.activities.addLast(activity);
                }
            } else {
                this.activities.addLast(activity);
            }

        }

        /**
         * When the list is empty, a reflective search is used, and its result is tracked so later
         * calls hit the list.
         */
        Activity getTopActivity() {
            Activity activity;
            if (!this.activities.isEmpty()) {
                activity = this.activities.getLast();
                if (activity != null) {
                    return activity;
                }
            }

            activity = this.findActivityReflectively();
            if (activity != null) {
                this.trackActivity(activity);
            }

            return activity;
        }

        /**
         * Reads ActivityThread's private activity records and returns the activity of the first
         * record whose paused flag is false, in map iteration order. Any reflective failure, or no
         * unpaused record, gives null.
         */
        private Activity findActivityReflectively() {
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentActivityThread");
                Object activityThread = method.invoke(null);
                Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
                activitiesField.setAccessible(true);
                Object activities = activitiesField.get(activityThread);
                if (activities == null) {
                    return null;
                }

                Map activityRecords = (Map) activities;
                Iterator iterator = activityRecords.values().iterator();

                while (iterator.hasNext()) {
                    Object activityRecord = iterator.next();
                    Class activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Called by the tracker on every value of its listeners map when the app's foreground state
     * changes.
     */
    public interface ForegroundListener {
        void onBackground();

        void onForeground();
    }
}
