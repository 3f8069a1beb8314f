package com.ss.android.eyeu.camera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.eyeu.R;

import org.junit.After;
import org.junit.Before;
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
 * The older app's common camera pages: the camera page takes a picture and hands on its path; the
 * picture page shows it and hands the path back on OK and on cancel (its numeric click id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraAndPhotoShowTest {

    /**
     * ButterKnife 8 takes one click until the main looper runs again; an earlier test's click whose
     * looper was reset before that leaves it shut.
     */
    @Before
    public void openClicks() throws Exception {
        Field enabled = Class.forName("butterknife8.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    private FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("needMask", false)).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.fragment_content);
        activity.setContentView(content);
        return activity;
    }

    @Test
    public void takesAPictureThenThePicturePageHandsItBack() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FragmentActivity activity = host();
        CameraFragment camera = new CameraFragment();
        final String[] taken = {null};
        camera.takePicSubject.subscribe(path -> taken[0] = path);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, camera).commitNow();
        assertEquals(View.GONE, camera.getView().findViewById(R.id.mask).getVisibility());

        click(camera.getView().findViewById(R.id.takepic));
        assertNotNull(taken[0]);
        assertTrue(new File(taken[0]).isFile());

        PhotoShowFragment photo = new PhotoShowFragment();
        photo.setImagePath(taken[0]);
        final String[] answer = {null, null};
        photo.okSubject.subscribe(path -> answer[0] = path);
        photo.cancelSubject.subscribe(path -> answer[1] = path);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, photo).commitNow();
        click(photo.getView().findViewById(R.id.ok));
        click(photo.getView().findViewById(PhotoShowFragment.CANCEL_BUTTON_ID));
        assertEquals(taken[0], answer[0]);
        assertEquals(taken[0], answer[1]);
    }

    @Test
    public void noCameraGivesNoPicture() {
        FragmentActivity activity = host();
        CameraFragment camera = new CameraFragment();
        final String[] taken = {null};
        camera.takePicSubject.subscribe(path -> taken[0] = path);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, camera).commitNow();
        click(camera.getView().findViewById(R.id.takepic));
        assertNull(taken[0]);
    }

    /** ButterKnife's click listener takes one click until the main looper runs again. */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
