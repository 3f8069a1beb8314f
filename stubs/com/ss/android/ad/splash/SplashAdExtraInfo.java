/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): extra landing data of an ad */
package com.ss.android.ad.splash;

public class SplashAdExtraInfo {
    private String adWebUrl;

    public String getAdWebUrl() {
        return adWebUrl;
    }
}
