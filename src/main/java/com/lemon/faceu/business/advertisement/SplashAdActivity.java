/*
 * Shows a full-screen splash ad. On create it inflates the layout, gets a holder from the located
 * splash service and shows the ad in the root view, and a new intent shows it again. The holder
 * reports back through two callbacks, and both of them close the activity.
 */
package com.lemon.faceu.business.advertisement;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bytedance.maya.splash.ad.ISplashAdHolder;
import com.bytedance.maya.splash.ad.ISplashAdService;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseActivity;

import my.maya.android.sdk.service_seek.ServiceLocator;

public class SplashAdActivity extends BaseActivity implements ISplashAdHolder.Callback {
    private ViewGroup mRootView;

    @Override
    public void onAdFinish() {
        finish();
    }

    @Override
    public void onAdClickHandled() {
        finish();
    }

    ISplashAdHolder splashAdHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        mRootView = findViewById(R.id.ad_root_view);
        // The activity is passed twice, as the host the holder launches screens from and as the
        // callback that finishes it.
        splashAdHolder = ServiceLocator.getService(ISplashAdService.class).createSplashAdHolder(this, this);
        showSplashAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the holder can end the ad when the user returns from a page that a click
        // opened.
        splashAdHolder.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showSplashAd();
    }

    private void showSplashAd() {
        Logger2.i("SplashAdActivity", "OnAppForeground show splash ad");
        splashAdHolder.showAd(mRootView);
    }
}
