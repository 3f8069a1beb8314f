package com.lemon.faceu.uimodule.statusbar;

import android.content.Context;

/**
 * The status bar height, common to all levels: the system's status_bar_height dimen, 0 when the
 * system has none.
 */
abstract class BaseStatusBar implements StatusBarImpl {

    @Override
    public int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
