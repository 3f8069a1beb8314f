package com.lemon.faceu.business.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lemon.faceu.business.web.webjs.AdBrowserActivity;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.facade.R;
import com.ss.android.adwebview.WebView4Ad;
import com.ss.android.adwebview.download.AdWebViewBrowserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashAdActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
    }

    /** The splash screen shows its ad area and, with no ad to show, moves on by closing itself. */
    @Test
    public void splashShowsAndMovesOn() {
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.ad_root_view));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** An ad's landing page opens in AdBrowserActivity and loads the ad's URL in the ad web view. */
    @Test
    public void adLandingPageLoadsItsUrl() {
        Bundle args = new AdWebViewBrowserFragment.ArgumentsBuilder(42L, "{}", "https://ad.example.test/land")
                .buildArguments();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdBrowserActivity.launch(host, args, "Ad");
        Intent started = shadowOf(host).getNextStartedActivity();

        AdBrowserActivity activity = Robolectric.buildActivity(AdBrowserActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout container = activity.findViewById(R.id.js_webview_container);
        WebView4Ad webView = (WebView4Ad) container.getChildAt(0);
        assertEquals("https://ad.example.test/land", shadowOf(webView).getLastLoadedUrl());
    }
}
