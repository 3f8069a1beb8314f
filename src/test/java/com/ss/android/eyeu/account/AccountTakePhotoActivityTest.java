package com.ss.android.eyeu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.SurfaceHolder;

import com.facebook.soloader.SoLoader;
import com.lemon.faceu.AppStartTest;
import com.ss.android.eyeu.MainScreenTest;
import com.ss.android.eyeu.common.main.EyeUApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Sign-up's photo page, as the code page opens it for a new user (logged in, no avatar yet), on a
 * phone's screen: the front camera's 16:9 preview takes the avatar photo, which the avatar page gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class AccountTakePhotoActivityTest {

    /** The host has no native library folder for Fresco's loader, which EyeUApplication starts. */
    @BeforeClass
    public static void nativeLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    @After
    public void tearDown() {
        AccountLoginTest.store().clearLogin();
    }

    @Test
    public void theFrontCameraTakesTheAvatarPhoto() {
        MainScreenTest.logIn();
        AppStartTest.setUpCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AccountTakePhotoActivity page = Robolectric.buildActivity(AccountTakePhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountTakePhotoActivity.class)).setup().get();
        // the device makes the preview's surface
        for (SurfaceHolder.Callback callback : shadowOf(page.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(page.surfaceView.getHolder());
        }

        page.takePicture.performClick();

        Intent avatar = shadowOf(page).getNextStartedActivity();
        assertEquals(AccountAvatarActivity.class.getName(), avatar.getComponent().getClassName());
        assertTrue(new File(avatar.getStringExtra("image_path")).length() > 0);
    }
}
