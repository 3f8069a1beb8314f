package com.lemon.ltcommon.util

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object DisplayUtil {
    @JvmField val helper = this

    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    fun dpToPx(dp: Float): Int = (dp * density + 0.5f).toInt()

    val statusBarHeight: Int
        get() {
            val res = Resources.getSystem()
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) res.getDimensionPixelSize(id) else 0
        }

    /**
     * Drawing under a transparent status bar needs Lollipop.
     */
    fun isFullscreenSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /**
     * Dark status bar icons need Marshmallow.
     */
    fun isDarkModeSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun enableFullscreenMode(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    fun makeStatusBarTransparent(activity: Activity) {
        if (!isFullscreenSupported()) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * Dark mode means dark icons on a light status bar.
     */
    fun setStatusBarDarkMode(window: Window, dark: Boolean) {
        if (!isDarkModeSupported()) return
        val decor = window.decorView
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
