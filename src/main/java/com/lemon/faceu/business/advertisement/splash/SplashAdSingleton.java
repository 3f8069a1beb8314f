package com.lemon.faceu.business.advertisement.splash;

import android.content.Context;

import com.ss.android.ad.splash.SplashAdNative;

public class SplashAdSingleton {
    private Context mContext;
    SplashAdHelper splashAdHelper;

    private SplashAdSingleton() {
        splashAdHelper = new SplashAdHelper();
    }

    public static SplashAdSingleton getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns null until the helper has finished a successful init, so callers must handle a
     * missing splash ad.
     */
    public SplashAdNative getSplashAdNative() {
        if(!splashAdHelper.isInitialized())
            return null;
        return splashAdHelper.getSplashAdNative2(mContext);
    }

    /**
     * The holder class creates the instance on first getInstance call, under the class-init lock.
     */
    private static class SingletonHolder{
        private static final SplashAdSingleton instance = new SplashAdSingleton();
    }
}
