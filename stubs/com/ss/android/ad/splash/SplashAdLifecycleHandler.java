/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): the app lifecycle hook; the stand-in fetches no ads, so foreground does nothing */
package com.ss.android.ad.splash;

public class SplashAdLifecycleHandler {

    public void onAppForeground() {
    }
}
