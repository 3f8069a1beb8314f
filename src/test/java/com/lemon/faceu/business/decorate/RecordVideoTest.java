package com.lemon.faceu.business.decorate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.core.camera.MultiCameraFragment;
import com.lemon.faceu.facade.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Holding the shutter on the main screen records a video; releasing it opens the video page, whose save writes the video. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordVideoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(5);
        }
        ShadowCamera.clearCameraInfo();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private MainActivity open() throws InterruptedException {
        AppStartTest.startApp();
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(40);
        return controller.get();
    }

    private static DecorateVideoFragment videoPage(MainActivity activity) {
        MultiCameraFragment camera = (MultiCameraFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        for (Fragment f : camera.getChildFragmentManager().getFragments()) {
            if (f instanceof DecorateVideoFragment) {
                return (DecorateVideoFragment) f;
            }
        }
        return null;
    }

    @Test
    public void holdingTheShutterRecordsAVideoToTheVideoPageAndSaveWritesIt() throws Exception {
        File saveDir = tmp.newFolder("camera");
        MainActivity activity = open();
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());

        String[] before = videoDir().list();
        View shutter = activity.findViewById(R.id.btn_camera_shutter);
        View inner = ((ViewGroup) shutter).getChildAt(0);
        float x = (inner.getLeft() + inner.getRight()) / 2f;
        float y = (inner.getTop() + inner.getBottom()) / 2f;
        // the shutter takes no press within 500 ms of the last one (the first counts from 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        long down = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        idle(20);
        long up = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        // The recorder's file, once its worker has written it. Robolectric's muxer writes the raw
        // samples with no container, so the track a real extractor would read from it is handed in.
        File recorded = null;
        for (int i = 0; i < 50 && recorded == null; i++) {
            Thread.sleep(20);
            recorded = newVideo(before);
        }
        assertNotNull("recorder wrote a file", recorded);
        assertTrue(recorded.length() > 0);
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", 320, 470);
        track.setLong(MediaFormat.KEY_DURATION, 1500000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recorded.getAbsolutePath()), track,
                java.nio.file.Files.readAllBytes(recorded.toPath()));
        DecorateVideoFragment page = null;
        for (int i = 0; i < 40 && (page = videoPage(activity)) == null; i++) {
            idle(5);
        }
        assertNotNull("video page shown after the recording", page);
        assertEquals(recorded.getAbsolutePath(), page.getArguments().getString("video_path"));
        assertNotNull("the player plays it", page.getChildFragmentManager().findFragmentById(R.id.fl_decorate_video));

        tap(activity.findViewById(R.id.btn_frag_decorate_save));
        for (int i = 0; i < 20 && saveDir.list().length == 0; i++) {
            idle(5);
            Thread.sleep(50);
        }
        String[] saved = saveDir.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].endsWith(".mp4"));
    }

    private static File videoDir() {
        File dir = new File(Constants.volatileCacheDir);
        dir.mkdirs();
        return dir;
    }

    private static File newVideo(String[] before) {
        for (File f : videoDir().listFiles()) {
            if (f.getName().endsWith(".mp4") && !java.util.Arrays.asList(before).contains(f.getName()) && f.length() > 0) {
                return f;
            }
        }
        return null;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
