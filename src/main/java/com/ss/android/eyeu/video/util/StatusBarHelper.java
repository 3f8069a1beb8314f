package com.ss.android.eyeu.video.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lm.components.utils.DeviceUtils;

/**
 * Colours the status bar on KitKat, which has no window API for it: the bar is made translucent
 * and a view of its height, in the colour, is laid under it.
 */
public class StatusBarHelper {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View bar = new View(activity);
        bar.setBackgroundColor(color);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bar,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.getStatusBarHeight(activity)));
    }
}
