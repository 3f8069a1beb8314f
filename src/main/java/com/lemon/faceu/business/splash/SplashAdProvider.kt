/*
 * Supplies splash-ad holders as the registered ISplashAdService, wrapping the activity and
 * callback in a new SplashAdViewHolder on each call.
 */
package com.lemon.faceu.business.splash

import android.app.Activity
import com.bytedance.maya.splash.ad.ISplashAdHolder
import com.bytedance.maya.splash.ad.ISplashAdService
import com.lemon.faceu.business.advertisement.SplashAdViewHolder
import my.maya.android.sdk.service_annotation.ServiceImpl

/**
 * 开屏广告提供
 */
@ServiceImpl(ISplashAdService::class)
class SplashAdProvider : ISplashAdService {

    companion object {
        /**
         * Reading this before any instance is built throws; each new construction replaces it.
         */
        lateinit var instance: SplashAdProvider
    }

    init {
        instance = this
    }

    override fun createSplashAdHolder(activity: Activity?, callback: ISplashAdHolder.Callback?): ISplashAdHolder {
        return SplashAdViewHolder(activity, callback)
    }
}
