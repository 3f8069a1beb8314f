package com.ss.android.eyeu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.baselibrary.retrofitMode.mode.Profile;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The about page's hidden panel: four taps on its hidden spot keep it hidden, the fifth shows the
 * user, device and install ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class AboutFiveTapsTest {

    @BeforeClass
    public static void nativeLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    @After
    public void tearDown() {
        ((UserAccountStore) UserAccountStore.getInstance()).clearLogin();
    }

    @Test
    public void theFifthTapShowsTheIds() {
        Profile me = new Profile();
        me.user_id = 42;
        me.token = "t-42";
        ((UserAccountStore) UserAccountStore.getInstance()).saveProfile(me);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
        TextView info = about.findViewById(R.id.hide_info);
        for (int tap = 1; tap <= 4; tap++) {
            about.findViewById(R.id.hide_click).performClick();
            assertEquals(View.GONE, info.getVisibility());
        }
        about.findViewById(R.id.hide_click).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        String ids = info.getText().toString();
        assertTrue(ids, ids.startsWith("userId: 42"));
        assertTrue(ids, ids.contains("deviceId: " + AppLog.getServerDeviceId()));
        assertTrue(ids, ids.contains("installId: " + AppLog.getInstallId()));
    }
}
