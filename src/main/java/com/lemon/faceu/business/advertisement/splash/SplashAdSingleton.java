package com.lemon.faceu.business.advertisement.splash;

import android.content.Context;

import com.lm.components.thread.ThreadHelper;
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
     * At start: the helper is made (and so listens for AppLogConfigUpdateEvent) before the app log
     * registers the device, and SplashAdInitTask tries its init on a worker.
     */
    public void init(Context context) {
        mContext = context;
        SplashAdInitTask task = new SplashAdInitTask();
        task.context = context;
        task.singleton = this;
        ThreadHelper.post(task, "fu_ad_init");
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
