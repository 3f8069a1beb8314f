/*
 * Runs the helper's initSdk with the context and singleton set before posting.
 */
package com.lemon.faceu.business.advertisement.splash;

import android.content.Context;

class SplashAdInitTask implements Runnable {
    Context context;
    SplashAdSingleton singleton;

    @Override
    public void run() {
        singleton.splashAdHelper.initSdk(context);
    }
}
