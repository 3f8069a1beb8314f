package com.lemon.faceu.uimodule.fragment;

/**
 * Shows a tip for a fragment (FuFragment delegates to the owner that set one) and hears when it is
 * dismissed.
 */
public interface TipListener {
    void showTip(String message, int type, int duration, int maxline);

    void onNotifyDismiss();
}
