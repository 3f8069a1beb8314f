package com.lemon.faceu.uimodule.statusbar;

import android.app.Activity;
import android.view.View;

/**
 * Marshmallow (Android 6.0) implement: as Lollipop, plus dark status bar icons on a light bar.
 */
class StatusBarMarshmallow extends StatusBarLollipop {

    @Override
    public void setLightStatusBar(Activity activity, boolean dark) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
