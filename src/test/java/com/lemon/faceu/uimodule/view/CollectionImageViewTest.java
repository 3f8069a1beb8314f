package com.lemon.faceu.uimodule.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** The collection icon springs in: it grows from nothing, overshoots and settles at full size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollectionImageViewTest {

    @Test
    public void theIconSpringsInOvershootingItsSize() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CollectionImageView icon = new CollectionImageView(activity);
        activity.setContentView(icon);

        // frames come as the clock moves on, not all at once
        ShadowChoreographer.setPaused(true);
        icon.animateIn();
        assertEquals(0f, icon.getScaleX(), 0f);
        // the spring's frames, each as it is drawn on the animation clock
        List<Float> scales = new ArrayList<>();
        long end = SystemClock.uptimeMillis() + 3000;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            scales.add(icon.getScaleX());
        }

        assertTrue(String.valueOf(scales), scales.get(2) > 0.05f && scales.get(2) < 0.9f);
        assertTrue(String.valueOf(scales), Collections.max(scales) > 1.1f);
        assertEquals(1f, icon.getScaleX(), 0f);
        assertEquals(1f, icon.getScaleY(), 0f);
    }
}
