package com.lemon.faceu.setting.general;

import android.app.Application;
import android.view.View;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.setting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceuAboutActivityTest {

    /** Developer mode gate: ten quick taps on the logo set the flag; a pause between taps starts over. */
    @Test
    public void tenQuickTapsOnLogoTurnOnDeveloperMode() {
        AppSettings.initialize(RuntimeEnvironment.getApplication());
        AppSettings.getInstance().setForceFlag(false);
        FaceuAboutActivity activity = Robolectric.setupActivity(FaceuAboutActivity.class);
        View logo = activity.findViewById(R.id.iv_icon);

        for (int i = 0; i < 9; i++) {
            logo.performClick();
        }
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        logo.performClick();
        assertFalse(AppSettings.getInstance().isForceFlag());

        for (int i = 0; i < 9; i++) {
            logo.performClick();
        }
        assertTrue(AppSettings.getInstance().isForceFlag());
    }
}
