package com.lemon.faceu.core.camera.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lemon.faceu.facade.R;
import com.lemon.faceu.setting.AppSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import com.lemon.faceu.AppStartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: open the camera settings panel over the camera, and from it the app settings screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CameraSettingLayoutTest {

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void settingsPanelOpensAndItsSettingsButtonStartsAppSettings() {
        AppStartTest.startApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        View settingButton = new View(activity);
        parent.addView(settingButton);

        CameraSettingController controller = new CameraSettingController(activity);
        controller.attachLayout(parent, settingButton, false, null, false);
        shadowOf(Looper.getMainLooper()).idle();

        View panel = parent.findViewById(R.id.sb_settings);
        assertNotNull("settings panel attached", panel);
        assertTrue(controller.isSettingEnabled());

        tap(panel);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("hq_capture_config_enable", true));

        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class, next).setup().get();
        assertFalse(settings.isFinishing());
        assertNotNull(settings.findPreference(settings.getString(R.string.basis_platform_clear_cache_key)));
    }
}
