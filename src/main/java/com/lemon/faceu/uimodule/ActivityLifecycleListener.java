package com.lemon.faceu.uimodule;

/**
 * Hears an activity's lifecycle steps (BaseActivity hands them on).
 */
public interface ActivityLifecycleListener {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
