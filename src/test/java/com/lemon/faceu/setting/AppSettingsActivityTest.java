package com.lemon.faceu.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.setting.general.RefundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The settings screen's camera-setting row opens the refund page through the action its presenter uses. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppSettingsActivityTest {

    @Test
    public void theCameraSettingRowOpensTheRefundPage() {
        AppStartTest.startApp();
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        Preference row = settings.findPreference(settings.getString(R.string.basis_platform_camera_set_key));
        row.getOnPreferenceClickListener().onPreferenceClick(row);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }
}
