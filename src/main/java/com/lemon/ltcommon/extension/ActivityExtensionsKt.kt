/*
 * Thin Activity extensions that each forward to one DisplayUtil.helper call, passing the activity
 * or its window where the helper needs it; no state is kept here.
 */
package com.lemon.ltcommon.extension

import android.app.Activity
import com.lemon.ltcommon.util.DisplayUtil

val Activity.isFullScreenMode: Boolean
    get() = DisplayUtil.helper.isFullscreenSupported()

val Activity.isNavigationBarShown: Boolean
    get() = DisplayUtil.helper.isDarkModeSupported()

fun Activity.hideNavigationBar() {
    DisplayUtil.helper.enableFullscreenMode(this)
}

fun Activity.hideStatusBar() {
    DisplayUtil.helper.makeStatusBarTransparent(this)
}

fun Activity.setStatusBarLightMode(isLightMode: Boolean) {
    DisplayUtil.helper.setStatusBarDarkMode(window, isLightMode)
}
