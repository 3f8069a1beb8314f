package com.lm.share.hotsoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** A downloaded HotSoon apk: the download-complete callback asks, and a confirm installs it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HotSoonInstallTest {
    private Application app;
    private String apk;

    @Before
    public void setUp() throws Exception {
        AppStartTest.startApp();
        app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "hotsoon.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'P', 'K'});
        }
        apk = file.getAbsolutePath();
    }

    private ActivityController<HotSoonInstallConfirmActivity> confirmScreen() {
        new HotSoonInstaller().onDownloadComplete(app, apk);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HotSoonInstallConfirmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(apk, started.getStringExtra("key_file_path"));
        return Robolectric.buildActivity(HotSoonInstallConfirmActivity.class, started).setup();
    }

    @Test
    public void confirmStartsInstallOfTheApk() {
        ActivityController<HotSoonInstallConfirmActivity> screen = confirmScreen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();

        Intent install = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ss.android.eyeu.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void cancelLeavesWithoutInstalling() {
        ActivityController<HotSoonInstallConfirmActivity> screen = confirmScreen();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertTrue(screen.get().isFinishing());
    }
}
