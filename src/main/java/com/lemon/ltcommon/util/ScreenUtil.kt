package com.lemon.ltcommon.util

import com.lemon.ltcommon.AppHolder

object ScreenUtil {
    @JvmField val instance = this

    fun getScreenWidth(): Int = AppHolder.application.resources.displayMetrics.widthPixels
}
