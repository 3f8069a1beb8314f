package com.lemon.faceu.business.mainpage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.core.camera.MultiCameraFragment;
import com.lemon.faceu.core.camera.PureCameraActivityTest;
import com.lemon.faceu.facade.R;
import com.lm.fucamera.camera.CameraApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's main screen, started by its manifest entry: it shows the camera, and a switch intent turns it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FuMainActivityTest {

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void showsTheCameraAndASwitchIntentTurnsIt() throws Exception {
        AppStartTest.startApp();
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app, FuMainActivity.class));
        ActivityController<FuMainActivity> controller = PureCameraActivityTest.open(FuMainActivity.class, intent);
        FuMainActivity activity = controller.get();
        idle(40);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content_container) instanceof MultiCameraFragment);

        boolean front = CameraApi.FRONT_CAMERA;
        controller.newIntent(new Intent(intent).putExtra("mainactivity:switch", true));
        idle(40);
        assertEquals(!front, CameraApi.FRONT_CAMERA);
        controller.pause().stop().destroy();
        ShadowCamera.clearCameraInfo();
    }
}
