package com.android.maya_faceu_android.launch

import android.app.Application
import my.maya.android.sdk.service_annotation.ServiceImpl
import my.maya.android.sdk.service_seek.ServiceLocator

/**
 * The shell Application's launch service: hands attach, create and terminate to the
 * ApplicationLifecycle implementation that ServiceLocator finds.
 */
@ServiceImpl(LaunchService::class)
class LaunchService {

    private val lifecycle: ApplicationLifecycle? by lazy {
        ServiceLocator.getService(ApplicationLifecycle::class.java)
    }

    fun onAttach(app: Application) {
        lifecycle?.attachBaseContext(app)
    }

    fun onCreate(app: Application) {
        lifecycle?.onCreate(app)
    }

    fun onTerminate() {
        lifecycle?.onTerminate()
    }
}
