package com.lemon.faceu.service

import com.android.maya_faceu_android.service_app_settings.CacheSizeListener
import com.android.maya_faceu_android.service_app_settings.ISettingsService

import my.maya.android.sdk.service_annotation.ServiceImpl

/**
 * Both settings report a cache size of 0 at once, on the caller's thread: the camera keeps no
 * cache of its own here, and the settings page counts its disk caches and resource folder itself.
 */
@ServiceImpl(ISettingsService::class)
class SettingsServiceImpl : ISettingsService {
    override fun getCameraSetting(callback: CacheSizeListener) {
        callback.onCacheSizeResult(0)
    }

    override fun getBeautySetting(callback: CacheSizeListener) {
        callback.onCacheSizeResult(0)
    }

    /** The settings page asks for the cache size: the camera setting's answer, at once. */
    override fun registerCallback(callback: CacheSizeListener) {
        getCameraSetting(callback)
    }

    /** Nothing is kept to drop: registerCallback answered at once and kept no callback. */
    override fun unregisterCallback(callback: CacheSizeListener) {
    }

}
