package com.lemon.faceu.business.splash

import android.app.Activity
import com.bytedance.maya.splash.ad.SplashAd
import com.bytedance.maya.splash.ad.SplashAdService
import com.lemon.faceu.business.advertisement.SplashAdViewHolder
import my.maya.android.sdk.service_annotation.ServiceImpl

/**
 * 开屏广告提供
 */
@ServiceImpl(SplashAdService::class)
class SplashAdProvider : SplashAdService {

    companion object {
        /**
         * Set by each construction, so the latest instance wins. Reading it before any
         * construction throws UninitializedPropertyAccessException.
         */
        lateinit var instance: SplashAdProvider
    }

    init {
        instance = this
    }

    override fun createSplashAd(activity: Activity?, callback: SplashAd.Callback?): SplashAd {
        return SplashAdViewHolder(activity, callback)
    }
}
