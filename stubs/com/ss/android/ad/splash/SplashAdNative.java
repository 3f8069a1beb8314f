/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): the ad view source; the stand-in has no ad, so it gives no view */
package com.ss.android.ad.splash;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAdNative {
    private SplashAdActionListener actionListener;

    public void setActionListener(SplashAdActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public ViewGroup getSplashAdView(Context context) {
        return null;
    }
}
