/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): the clicked ad */
package com.ss.android.ad.splash;

public class SplashAdInfo {
    private long adId;
    private String url;
    private int urlType;
    private String logExtra;
    private String webTitle;
    private SplashAdExtraInfo extraAdInfo;

    public long getAdId() {
        return adId;
    }

    public String getUrl() {
        return url;
    }

    public int getUrlType() {
        return urlType;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public SplashAdExtraInfo getExtraAdInfo() {
        return extraAdInfo;
    }
}
