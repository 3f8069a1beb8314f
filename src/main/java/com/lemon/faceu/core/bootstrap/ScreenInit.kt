/*
 * Logs user info, then fills a DisplayMetrics from the default display of the WindowManager
 * reached through AppSettings' context, and stores in ViewUtils the width and height converted
 * from pixels to dp, plus the density factor.
 */
package com.lemon.faceu.core.bootstrap

import android.annotation.SuppressLint
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.lemon.faceu.background.userlog.UserLog
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.common.util.ViewUtils
import com.lm.components.utils.DimenUtils

object ScreenInit {

    @SuppressLint("CheckResult")
    fun init() {
        UserLog.logUserInfo()
        val metrics = DisplayMetrics()
        val windowManager = AppSettings.getInstance().context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getMetrics fills the empty DisplayMetrics in place, so the three reads below see the
        // display's pixel sizes and density.
        windowManager.getDefaultDisplay().getMetrics(metrics)
        ViewUtils.screenDensityA = DimenUtils.pxToDp(metrics.widthPixels.toFloat())
        ViewUtils.screenDensityB = DimenUtils.pxToDp(metrics.heightPixels.toFloat())
        ViewUtils.screenScale = metrics.density
    }
}
