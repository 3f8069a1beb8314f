package com.lemon.faceu.uimodule.statusbar;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;

/**
 * Per-API-level status bar strategy, chosen once by StatusBarHelper.
 */
interface StatusBarImpl {
    void setStatusBarColor(Activity activity, @ColorRes int statusColor);
    void setLightStatusBar(Activity activity, boolean dark);
    int getStatusBarHeight(Context context);
}
