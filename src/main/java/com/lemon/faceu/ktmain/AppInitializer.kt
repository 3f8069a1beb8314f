/*
 * Initializes AppHolder and then UiContext with the same application and app name, in that order.
 */
package com.lemon.faceu.ktmain

import android.app.Application
import com.lemon.ltcommon.AppHolder
import com.lemon.ltui.UiContext

object AppInitializer {

    @JvmStatic
    fun init(context: Application, appName:String) {
        AppHolder.initialize(context, appName)
        UiContext.initialize(context, appName)
    }
}
