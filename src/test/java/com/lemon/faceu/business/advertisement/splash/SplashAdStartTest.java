package com.lemon.faceu.business.advertisement.splash;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lemon.faceu.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The start chain sets up the splash ad SDK once the app log has the device's ids. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashAdStartTest {

    @Test
    public void theSplashAdIsReadyAfterTheStart() throws Exception {
        AppStartTest.startApp();
        for (int i = 0; i < 100 && SplashAdSingleton.getInstance().getSplashAdNative() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(SplashAdSingleton.getInstance().getSplashAdNative());
    }
}
