package com.lemon.faceu.plugin.camera.basic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the base camera screen opens its camera view, the preview starts on the device camera, and the camera switches. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CuteCameraFragmentTest {

    /** Counts the hooks the base fragment calls once a camera is opened or switched. */
    public static class Screen extends CuteCameraFragment {
        final CountDownLatch opened = new CountDownLatch(1);
        final CountDownLatch switched = new CountDownLatch(1);

        @Override
        protected void onCameraOpened() {
            super.onCameraOpened();
            opened.countDown();
        }

        @Override
        protected void onCameraSwitched() {
            super.onCameraSwitched();
            switched.countDown();
        }
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    private static Screen openScreen() throws InterruptedException {
        AppStartTest.startApp();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles);
        AppSettings.getInstance().setRenderReady(true);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Screen screen = new Screen();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        screen.setFragmentVisible();
        await(screen.opened);
        return screen;
    }

    @Test
    public void previewStartsOnTheFrontCameraAndSwitchesToTheBack() throws Exception {
        Screen screen = openScreen();

        assertEquals(0, screen.opened.getCount());
        assertNotNull(screen.fuCameraView);
        assertTrue(CameraViewHelper.Companion.isViewOpened(screen.fuCameraView));
        assertTrue(screen.isUseFrontCamera());
        assertTrue(CameraViewHelper.Companion.getBeautifyController(screen.fuCameraView).getCamera().isPreviewing());

        screen.switchCamera(false);
        await(screen.switched);
        assertEquals(0, screen.switched.getCount());
        assertFalse(screen.isUseFrontCamera());
        assertTrue(CameraViewHelper.Companion.getBeautifyController(screen.fuCameraView).getCamera().isPreviewing());
    }

    /** An effect's tips command shows its text with the gesture icon; hide_image hides it; no effect (-413) shows nothing. */
    @Test
    public void tipsCommandShowsIconTipUntilHidden() throws Exception {
        Screen screen = openScreen();
        screen.mEffectId = 1L;

        screen.onTipsCommand("show", "tips=Smile&taps=10&duration=3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.tipsContainer.getVisibility());
        assertEquals(View.VISIBLE, screen.openMouthImage.getVisibility());
        assertEquals("Smile", screen.tipsText.getText().toString());

        screen.onTipsCommand("hide_image", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.tipsContainer.getVisibility());

        screen.mEffectId = -413L;
        screen.onTipsCommand("show", "tips=Wave&taps=11&duration=3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.tipsContainer.getVisibility());
    }
}
