package com.lemon.faceu.uimodule.fragment;

/**
 * Tip listener for fragment show tip
 */
public interface TipListener {
    /**
     * Show tip
     * @param message tip message
     * @param type tip type
     * @param durationType duration
     * @param maxline max lines
     */
    void showTip(String message, int type, int durationType, int maxline);

    /**
     * Notify dismissed
     */
    void onNotifyDismiss();
}
