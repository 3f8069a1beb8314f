package com.lm.share.hotsoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.uimodule.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A downloaded HotSoon package: the confirm screen asks, then hands the package to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotSoonInstallTest {
    private Application app;
    private String apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        File file = new File(app.getCacheDir(), "hotsoon.apk");
        file.createNewFile();
        apk = file.getAbsolutePath();
    }

    private HotSoonInstallConfirmActivity confirmScreen() {
        new HotSoonInstaller().onDownloadComplete(app, apk);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HotSoonInstallConfirmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(apk, started.getStringExtra("key_file_path"));
        return Robolectric.buildActivity(HotSoonInstallConfirmActivity.class, started).setup().get();
    }

    @Test
    public void confirmingInstallsTheDownloadedPackage() {
        HotSoonInstallConfirmActivity screen = confirmScreen();
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((Button) dialog.findViewById(R.id.btn_confirm_dialog_ok)).performClick();

        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ss.android.eyeu.provider", install.getData().getAuthority());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancellingInstallsNothing() {
        HotSoonInstallConfirmActivity screen = confirmScreen();

        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_cancel)).performClick();

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
