/*
 * Singleton holder that stores the Application and app name, then registers AppLifecycle with that
 * Application.
 */
package com.lemon.ltcommon

import android.app.Application
import com.lemon.ltcommon.util.AppLifecycle

object AppHolder : AppContextHolder() {
    override fun initialize(context: Application, appName: String) {
        super.initialize(context, appName)
        AppLifecycle.instance.register(context)
    }
}
