/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): told when an ad image fails to load */
package com.ss.android.ad.splash;

public interface SplashAdImageLoadedCallBack {
    void error();
}
