package com.lm.components.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RateLimiterTest {

    @Test
    public void secondCallWithinGapIsLimited() {
        com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.resetTapLimit();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(RateLimiter.isRateLimited(500));
        assertTrue(RateLimiter.isRateLimited(500));
        // exactly the gap later is still limited; past it the call goes through
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(RateLimiter.isRateLimited(500));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(RateLimiter.isRateLimited(500));
    }
}
