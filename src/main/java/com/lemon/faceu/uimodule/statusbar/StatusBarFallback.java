package com.lemon.faceu.uimodule.statusbar;

import android.app.Activity;

/**
 * Fallback implement
 * <pre>
 *     Build.VERSION.SDK_INT < [ KITKAT ]
 * </pre>
 */
public class StatusBarFallback extends BaseStatusBar {
    /**
     * Both setters do nothing on this level. Status bar height still comes from BaseStatusBar.
     */
    @Override
    public void setStatusBarColor(Activity activity, int statusColor) {
        // no implementation
    }

    @Override
    public void setLightStatusBar(Activity activity, boolean dark) {
        // no implementation
    }
}
