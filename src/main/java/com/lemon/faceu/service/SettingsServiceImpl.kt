package com.lemon.faceu.service

import com.android.maya_faceu_android.service_app_settings.CacheSizeListener
import com.android.maya_faceu_android.service_app_settings.ISettingsService

import my.maya.android.sdk.service_annotation.ServiceImpl

/**
 * Both settings report a cache size of 0 at once, on the caller's thread.
 */
@ServiceImpl(ISettingsService::class)
class SettingsServiceImpl : ISettingsService {
    override fun getCameraSetting(callback: CacheSizeListener) {
        callback.onCacheSizeResult(0)
    }

    override fun getBeautySetting(callback: CacheSizeListener) {
        callback.onCacheSizeResult(0)
    }

}
