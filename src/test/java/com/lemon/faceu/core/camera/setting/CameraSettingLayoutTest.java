package com.lemon.faceu.core.camera.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.setting.AppSettingsActivity;
import com.lemon.faceu.setting.general.preference.CacheSizePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import com.lemon.faceu.AppStartTest;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: open the camera settings panel over the camera, and from it the app settings screen, which shows the cache size and clears it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CameraSettingLayoutTest {

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void settingsPanelOpensAndItsSettingsButtonStartsAppSettings() throws Exception {
        AppStartTest.startApp();
        // a resource the app keeps: 1 MB in its resource folder
        File kept = new File(Constants.fsResDir, "kept.bin");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), new byte[1024 * 1024]);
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
        CacheSizePreference clearCache = (CacheSizePreference) settings.findPreference(settings.getString(R.string.basis_platform_clear_cache_key));
        String shown = sizeShown(settings, clearCache);
        assertTrue("the cache size is shown: " + shown, shown.endsWith("M") && Float.parseFloat(shown.replace("M", "")) >= 1.0f);

        // a tap on the row clears the caches and shows 0
        clearCache.getOnPreferenceClickListener().onPreferenceClick(clearCache);
        for (int i = 0; i < 250 && !"0.0M".equals(sizeShown(settings, clearCache)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("0.0M", sizeShown(settings, clearCache));
        assertFalse(kept.exists());
    }

    /** The size the clear-cache row shows, as its list binds it. */
    private static String sizeShown(AppSettingsActivity settings, CacheSizePreference row) {
        View view = row.getView(null, settings.getListView());
        return ((TextView) view.findViewById(com.lemon.faceu.uimodule.R.id.tv_sub_title)).getText().toString();
    }
}
