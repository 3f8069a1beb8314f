/*
 * Colors the status bar on Lollipop and later through the window's own status bar color and sets
 * the navigation bar to black. Before that, it turns off translucency and lets the window draw
 * system bar backgrounds. The light status bar setting does nothing here.
 */
package com.lemon.faceu.uimodule.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lollipop (Android 5.0) implement
 * <pre>
 *     Build.VERSION.SDK_INT >= [ LOLLIPOP ]
 * </pre>
 */
@RequiresApi
class StatusBarLollipop extends BaseStatusBar {

    @Override
    public void setStatusBarColor(Activity activity, int statusColor) {
        if (activity == null) throw new NullPointerException("context cannot be null!");
        Window window = activity.getWindow();
        // Window.setStatusBarColor takes effect only with FLAG_TRANSLUCENT_STATUS cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so both flag changes come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Lays content out beneath the status bar area with stable insets and requests that the
        // status bar be hidden.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        window.setStatusBarColor(ContextCompat.getColor(activity, statusColor));
        // 设置底部虚拟导航栏颜色
        activity.getWindow().setNavigationBarColor(Color.BLACK);
    }

    @Override
    public void setLightStatusBar(Activity activity, boolean dark) {

    }
}
