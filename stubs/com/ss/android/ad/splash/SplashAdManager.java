/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): the ad manager; it keeps what the app sets and hands out the ad-less native source */
package com.ss.android.ad.splash;

public class SplashAdManager {
    private SplashAdEventListener eventListener;
    private SplashAdResourceLoader resourceLoader;
    private SplashNetWork netWork;
    private long cacheExpireTime;
    private String localCachePath;
    private final SplashAdNative splashAdNative = new SplashAdNative();

    public void setEventListener(SplashAdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setResourceLoader(SplashAdResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    public void setNetWork(SplashNetWork netWork) {
        this.netWork = netWork;
    }

    public SplashAdManager setSupportFirstRefresh(boolean support) {
        return this;
    }

    public SplashAdManager setSplashAdCacheExpireTime(long expireTime) {
        cacheExpireTime = expireTime;
        return this;
    }

    public SplashAdManager setSplashAdLocalCachePath(String path, boolean create) {
        localCachePath = path;
        return this;
    }

    public SplashAdManager isSupportSdkMonitor(boolean support) {
        return this;
    }

    public SplashAdManager isSupportAdViewOnPreDrawTimeOut(boolean support) {
        return this;
    }

    public SplashAdManager setLoggerLevel(int level) {
        return this;
    }

    public SplashAdManager setTestMode(boolean testMode) {
        return this;
    }

    public SplashAdNative getSplashAdNative() {
        return splashAdNative;
    }
}
