package com.ss.android.eyeu.camera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The older app's common camera screen, started as its callers start it (CommonCameraActivity.start
 * for a result): a picture taken shows on the picture page, whose OK hands its path back and whose
 * cancel deletes it and returns to the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class CommonCameraActivityTest {

    private CommonCameraActivity screen;

    /** The host has no native library folder for Fresco's loader, which EyeUApplication starts. */
    @BeforeClass
    public static void frescoTestMode() {
        com.facebook.soloader.SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        // ButterKnife 8 takes one click until the main looper runs again (see CameraAndPhotoShowTest)
        Field enabled = Class.forName("butterknife8.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // logged in: BaseActivity sends a logged-out user to the welcome screen
        ((UserAccountStore) UserAccountStore.getInstance()).getPrefs().edit().putLong("account_user_id", 7).commit();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommonCameraActivity.start(caller, false, "chat", 3);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(CommonCameraActivity.class, started).setup().get();
    }

    @After
    public void tearDown() {
        ((UserAccountStore) UserAccountStore.getInstance()).clearLogin();
        ShadowCamera.clearCameraInfo();
    }

    private String takePicture() {
        assertFalse(screen.isPhotoShowing);
        click(screen.cameraFragment.getView().findViewById(R.id.takepic));
        assertTrue("the picture page shows", screen.isPhotoShowing);
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertEquals(screen.photoShowFragment, page);
        ImageView photo = (ImageView) page.getView().findViewById(R.id.photo_view);
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        assertNotNull("the picture is shown", photo.getDrawable());
        File[] taken = new File(screen.getCacheDir(), "camera").listFiles();
        assertEquals(1, taken.length);
        return taken[0].getAbsolutePath();
    }

    @Test
    public void takesAPictureAndHandsItBack() {
        String path = takePicture();
        click(screen.photoShowFragment.getView().findViewById(R.id.ok));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(path, shadowOf(screen).getResultIntent().getStringExtra("imagePath"));
        assertTrue(new File(path).isFile());
    }

    @Test
    public void cancelOnThePicturePageDeletesItAndReturnsToTheCamera() {
        String path = takePicture();
        click(screen.photoShowFragment.getView().findViewById(PhotoShowFragment.CANCEL_BUTTON_ID));
        screen.getSupportFragmentManager().executePendingTransactions();
        assertFalse(new File(path).exists());
        assertEquals(screen.cameraFragment, screen.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
