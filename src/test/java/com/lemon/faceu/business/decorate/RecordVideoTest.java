package com.lemon.faceu.business.decorate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.core.camera.MultiCameraFragment;
import com.lemon.faceu.facade.R;
import com.lm.share.ShareCenter;
import com.lm.share.ShareParams;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ShareActivity;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Holding the shutter on the main screen records a video; releasing it opens the video page, whose save writes the video and whose share hands it on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordVideoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private String oldSaveDir;

    @After
    public void tearDown() throws InterruptedException {
        close(controller);
        FragmentDecoratePictureTest.forgetDirectionDetector();
        if (oldSaveDir != null) {
            KVSysConfigStorage.getInstance().setString(20143, oldSaveDir);
        }
    }

    public static void close(ActivityController<MainActivity> controller) throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(5);
        }
        ShadowCamera.clearCameraInfo();
    }

    /** Videos are saved to saveDir (config 20143) until the returned old value is put back. */
    public static String saveTo(File saveDir) {
        String old = KVSysConfigStorage.getInstance().getString(20143, "");
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        return old;
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static ActivityController<MainActivity> open() throws InterruptedException {
        AppStartTest.startApp();
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(40);
        FragmentDecoratePictureTest.resetTapLimit();
        return controller;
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

    /** Holds the shutter for 1.5 s; returns the video page that the release opens, its player started. */
    public static DecorateVideoFragment record(MainActivity activity) throws Exception {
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
        return awaitPage(activity, before);
    }

    /** The video page that the recording's end opens, once the recorder has written its file. */
    private static DecorateVideoFragment awaitPage(MainActivity activity, String[] before) throws Exception {
        // The recorder's file, once its worker has written it. Robolectric's muxer writes the raw
        // samples with no container, so the track a real extractor would read from it is handed in.
        File recorded = null;
        for (int i = 0; i < 250 && recorded == null; i++) {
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
        return page;
    }

    public static String[] save(MainActivity activity, File saveDir) throws InterruptedException {
        tap(activity.findViewById(R.id.btn_frag_decorate_save));
        for (int i = 0; i < 20 && saveDir.list().length == 0; i++) {
            idle(5);
            Thread.sleep(50);
        }
        return saveDir.list();
    }

    /** Held upside down, the clip's save gets the angle 180. */
    @Test
    public void holdingTheShutterRecordsAVideoToTheVideoPageAndSaveWritesIt() throws Exception {
        File saveDir = tmp.newFolder("camera");
        AppStartTest.startApp();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        FragmentDecoratePictureTest.forgetDirectionDetector();
        controller = open();
        MainActivity activity = controller.get();
        oldSaveDir = saveTo(saveDir);
        // gravity towards the phone's top: it is held upside down
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, -9.81f, 0}).build());
        // the angle the page hands to the saver and the composer
        assertEquals(180, record(activity).phoneOrigDegress);

        String[] saved = save(activity, saveDir);
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].endsWith(".mp4"));
    }

    /** After a clip and a while back on the camera, the next hold records until it is released. */
    @Test
    public void aLaterHoldRecordsUntilReleased() throws Exception {
        controller = open();
        MainActivity activity = controller.get();
        record(activity);
        tap(activity.findViewById(R.id.btn_frag_decorate_cancel));
        // longer than the shutter ring's 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        idle(20);
        String[] before = videoDir().list();
        View shutter = activity.findViewById(R.id.btn_camera_shutter);
        View inner = ((ViewGroup) shutter).getChildAt(0);
        float x = (inner.getLeft() + inner.getRight()) / 2f;
        float y = (inner.getTop() + inner.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(300);
        idle(20);
        assertNull("the recording goes on while the shutter is held", videoPage(activity));
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        awaitPage(activity, before);
    }

    /** Share: the share panel's QQ item hands the page's video and chosen music to the share screen. */
    @Test
    public void shareHandsTheVideoToTheShareScreen() throws Exception {
        controller = open();
        MainActivity activity = controller.get();
        DecorateVideoFragment page = record(activity);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        tap(activity.findViewById(R.id.btn_frag_decorate_next));
        idle(20);
        View panel = activity.findViewById(R.id.fl_share_platform_layout);
        assertNotNull("share panel shown", panel);
        RecyclerView platforms = (RecyclerView) ((ViewGroup) panel).getChildAt(0);
        platforms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        platforms.layout(0, 0, 1080, 300);
        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = ShareAppType.QQ.getPackageName();
        shadowOf(activity.getPackageManager()).installPackage(qq);
        String qqTitle = activity.getString(ShareAppType.QQ.getTitleResId());
        View qqIcon = null;
        for (int i = 0; i < platforms.getChildCount(); i++) {
            View item = platforms.getChildAt(i);
            if (qqTitle.equals(((TextView) item.findViewById(R.id.share_app_title)).getText().toString())) {
                qqIcon = item.findViewById(R.id.share_app_icon);
            }
        }
        assertNotNull("QQ offered on the panel", qqIcon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        qqIcon.performClick();
        idle(10);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("share screen opened", started);
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        ShareParams target = ShareCenter.getInstance().getTarget();
        assertEquals(ShareAppType.QQ, target.getAppType());
        assertEquals(page.videoPath, target.videoInfo.getVideoPath());
        assertEquals(page.musicPath, target.videoInfo.getVideoCoverPath());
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

    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
