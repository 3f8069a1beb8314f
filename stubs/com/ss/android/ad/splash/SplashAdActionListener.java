/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): told when the ad is clicked or ends */
package com.ss.android.ad.splash;

import android.view.View;

public interface SplashAdActionListener {
    void onSplashAdClick(View view, SplashAdInfo splashAdInfo);

    void onSplashAdEnd(View view);
}
