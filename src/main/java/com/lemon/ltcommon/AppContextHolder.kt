/*
 * Stores the Application and app name; both are lateinit, so reading either before initialize
 * throws.
 */
package com.lemon.ltcommon

import android.app.Application

open class AppContextHolder {
    lateinit var application: Application
    lateinit var appName: String

    open fun initialize(context: Application, appName: String) {
        this.application = context
        this.appName = appName
    }
}
