package com.lemon.faceu.uimodule.statusbar;

import android.app.Activity;
import android.content.Context;

/**
 * One SDK level's way to colour the status bar; StatusBarHelper picks one at class load.
 */
interface StatusBarImpl {
    void setStatusBarColor(Activity activity, int statusColor);

    void setLightStatusBar(Activity activity, boolean dark);

    int getStatusBarHeight(Context context);
}
