/*
 * Forwards cache-size listener registration to the ISettingsService that ServiceLocator returns.
 * If no service is found, the ?. call makes both methods do nothing.
 */
package com.lemon.faceu.setting

import com.android.maya_faceu_android.service_app_settings.CacheSizeListener
import com.android.maya_faceu_android.service_app_settings.ISettingsService
import my.maya.android.sdk.service_seek.ServiceLocator

/**
 * 为setting开放的service holder
 */
object SettingsServiceHolder {
    fun registerCallback(callback: CacheSizeListener) {
        ServiceLocator.getService(ISettingsService::class.java)?.registerCallback(callback)
    }

    fun unregisterCallback(callback: CacheSizeListener) {
        ServiceLocator.getService(ISettingsService::class.java)?.unregisterCallback(callback)
    }
}
