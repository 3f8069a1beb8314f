package com.android.maya_faceu_android.launch

import android.app.Application

/**
 * The Application's lifecycle as the launch service hands it on: implemented by the app's own
 * start (core/bootstrap/MayaApplication), found through ServiceLocator.
 */
interface ApplicationLifecycle {

    fun attachBaseContext(app: Application)

    fun onCreate(app: Application)

    fun onTerminate()
}
