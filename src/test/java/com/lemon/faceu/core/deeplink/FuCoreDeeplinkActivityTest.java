package com.lemon.faceu.core.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lemon.faceu.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** A link from outside (the app's scheme, host main) reaches FuCoreDeeplinkActivity, which opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FuCoreDeeplinkActivityTest {

    @Test
    public void anOutsideLinkOpensTheMainScreen() {
        AppStartTest.startApp();
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk10001://main/camera"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        assertEquals(FuCoreDeeplinkActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        FuCoreDeeplinkActivity screen = Robolectric.buildActivity(FuCoreDeeplinkActivity.class, link).setup().get();
        assertTrue(screen.isFinishing());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals("snssdk10001://main/camera", main.getStringExtra("uri_cmd_full"));
        assertEquals("com.lemon.faceu.MainActivity",
                app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
    }
}
