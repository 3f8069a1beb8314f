/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): the look of the ad screen; the values are kept */
package com.ss.android.ad.splash;

public class SplashAdUiConfigure {
    int logoDrawableId, splashTheme, wifiLoadedResId, skipLoadingResId, skipPositionStyle, skipResId,
            bottomBannerHeight, imageScaleType, videoScaleType;
    boolean showWifiLoaded;

    public SplashAdUiConfigure setLogoDrawableId(int id) {
        logoDrawableId = id;
        return this;
    }

    public SplashAdUiConfigure setSplashTheme(int theme) {
        splashTheme = theme;
        return this;
    }

    public SplashAdUiConfigure setWifiLoadedResourceId(boolean show, int id) {
        showWifiLoaded = show;
        wifiLoadedResId = id;
        return this;
    }

    public SplashAdUiConfigure setSkipLoadingResourceId(int id) {
        skipLoadingResId = id;
        return this;
    }

    public SplashAdUiConfigure setSkipPositionStyle(int style) {
        skipPositionStyle = style;
        return this;
    }

    public SplashAdUiConfigure setSkipResourceId(int id) {
        skipResId = id;
        return this;
    }

    public SplashAdUiConfigure setBottomBannerHeight(int height) {
        bottomBannerHeight = height;
        return this;
    }

    public SplashAdUiConfigure setSplashImageScaleType(int type) {
        imageScaleType = type;
        return this;
    }

    public SplashAdUiConfigure setSplashVideoScaleType(int type) {
        videoScaleType = type;
        return this;
    }
}
