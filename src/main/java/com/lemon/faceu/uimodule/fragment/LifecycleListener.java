package com.lemon.faceu.uimodule.fragment;

/**
 * The resume and pause that drive FuFragment's visible/paused states.
 */
public interface LifecycleListener {
    void onResume();

    void onPause();
}
