/*
 * Colors the status bar on KitKat by making it translucent and laying a colored view of status bar
 * height across the top. The first content child is pushed down by that height so it isn't
 * covered. The light status bar setting does nothing here.
 */
package com.lemon.faceu.uimodule.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * KitKat (Android 4.4) implement
 * <pre>
 *     Build.VERSION.SDK_INT >= [ KITKAT ]
 * </pre>
 */
@TargetApi(value = Build.VERSION_CODES.KITKAT)
class StatusBarKitKat extends BaseStatusBar {

    @Override
    public void setStatusBarColor(Activity activity, int statusColor) {
        if (activity == null) throw new NullPointerException("context cannot be null!");
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        int color = ContextCompat.getColor(activity, statusColor);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The colored view is added only when the window isn't fullscreen and the resolved color
        // is nonzero; a color of 0 leaves just the translucent bar.
        boolean content = (attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;

        if (content && color != 0) {
            ViewGroup contentView = (ViewGroup) window.findViewById(android.R.id.content);
            // setPadding replaces all four paddings, so the child's own left, right and bottom
            // padding become 0.
            contentView.getChildAt(0).setPadding(0, getStatusBarHeight(activity), 0, 0);
            View statusView = new View(activity);
            statusView.setBackgroundColor(color);
            window.addContentView(statusView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        }
    }

    @Override
    public void setLightStatusBar(Activity activity, boolean dark) {
    }
}
