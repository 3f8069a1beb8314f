/*
 * Base activity that logs its lifecycle steps and forwards start, resume, pause, stop and destroy
 * to registered listeners. It also tells a background-switch service when it starts and stops, and
 * reports pause and resume to the app log service. Each listener notification runs after the
 * matching superclass call. A flag set through setInterceptTouchEvent swallows every touch event
 * before any view receives it.
 */
package com.lemon.faceu.uimodule.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.lemon.faceu.uimodule.ActivityLifecycleListener;
import com.lm.components.log.AppLogger;
import com.lm.components.report.service.AppLogService;

import java.util.HashSet;

import my.maya.android.sdk.service_background_switcher.BackgroundSwitcher;
import my.maya.android.sdk.service_seek.ServiceLocator;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * While true, dispatchTouchEvent reports each touch as handled without passing it on.
     */
    protected boolean interceptTouchEvent = false;

    /**
     * A HashSet, so a listener added twice is held once and the order of notification is not
     * defined.
     */
    HashSet<ActivityLifecycleListener> lifecycleListeners = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.i("BaseActivity", this.getClass().getSimpleName() + " onCreate " + this.toString());
        if (savedInstanceState != null) {
            AppLogger.i("BaseActivity", "activity(" + getClass().getSimpleName() + ") is restored");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners hear of destruction only after the framework's own onDestroy has run.
        notifyDestroy();
        AppLogger.i("BaseActivity", this.getClass().getSimpleName() + " onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        notifyStop();
        // The service lookup may return null, and the stop signal is then skipped.
        BackgroundSwitcher backgroundSwitcher = ServiceLocator.getService(BackgroundSwitcher.class);
        if (backgroundSwitcher != null) {
            backgroundSwitcher.onActivityStopped();
        }
        AppLogger.i("BaseActivity", this.getClass().getSimpleName() + " onStop " + this.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        notifyStart();
        BackgroundSwitcher backgroundSwitcher = ServiceLocator.getService(BackgroundSwitcher.class);
        if (backgroundSwitcher != null) {
            backgroundSwitcher.onActivityStarted();
        }
        AppLogger.i("BaseActivity", this.getClass().getSimpleName() + " onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLogger.i("BaseActivity", this.getClass().getSimpleName() + " onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyPause();
        AppLogService.getInstance().onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyResume();
        AppLogService.getInstance().onActivityResume(this);
    }

    /**
     * 设置是否拦截所有TouchEvent。
     */
    public void setInterceptTouchEvent(boolean intercept, Object user) {
        interceptTouchEvent = intercept;
        // The caller object is used only in the log line, to show who switched interception.
        AppLogger.i("BaseActivity", "setInterceptTouchEvent intercept: " + intercept + ", caller: " + user);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When interception is on, super is never called, so no view or onTouchEvent sees the
        // event.
        return interceptTouchEvent || super.dispatchTouchEvent(ev);
    }

    private void notifyStart() {
        // A listener must not add or remove listeners from inside a callback, because the for-each
        // iterator over the HashSet would then throw ConcurrentModificationException.
        for (ActivityLifecycleListener listener : lifecycleListeners)
            listener.onStart();
    }

    private void notifyResume() {
        for (ActivityLifecycleListener listener : lifecycleListeners)
            listener.onResume();
    }

    private void notifyPause() {
        for (ActivityLifecycleListener listener : lifecycleListeners)
            listener.onPause();
    }

    private void notifyStop() {
        for (ActivityLifecycleListener listener : lifecycleListeners)
            listener.onStop();
    }

    private void notifyDestroy() {
        for (ActivityLifecycleListener listener : lifecycleListeners)
            listener.onDestroy();
    }
}
