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

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.audiochoose.ChooseAudioFragment;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.uimodule.view.MaterialTilteBar;
import com.lm.components.localserver.LocalServer;
import com.lm.components.utils.FileNameUtils;
import com.lm.share.ShareCenter;
import com.lm.share.ShareParams;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ShareActivity;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Holding the shutter on the main screen records a video; releasing it opens the video page, whose save writes the video, with the music chosen there; share hands it on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordVideoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private LocalServer server;
    private File recorded;

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(5);
        }
        ShadowCamera.clearCameraInfo();
        if (server != null) {
            server.close();
        }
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

    /** Holds the shutter for 1.5 s; returns the video page that the release opens, its player started. */
    private DecorateVideoFragment record(MainActivity activity) throws Exception {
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
        recorded = null;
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
        return page;
    }

    private static String[] save(MainActivity activity, File saveDir) throws InterruptedException {
        tap(activity.findViewById(R.id.btn_frag_decorate_save));
        for (int i = 0; i < 20 && saveDir.list().length == 0; i++) {
            idle(5);
            Thread.sleep(50);
        }
        return saveDir.list();
    }

    @Test
    public void holdingTheShutterRecordsAVideoToTheVideoPageAndSaveWritesIt() throws Exception {
        File saveDir = tmp.newFolder("camera");
        MainActivity activity = open();
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        record(activity);

        String[] saved = save(activity, saveDir);
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].endsWith(".mp4"));
    }

    /** Music: the page's music button opens the chooser; a song of the served list is downloaded, chosen, and goes into the saved video. */
    @Test
    public void aSongChosenFromTheOnlineListIsSavedWithTheVideo() throws Exception {
        File saveDir = tmp.newFolder("camera");
        MainActivity activity = open();
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        server = LocalServer.start();
        server.answer("/faceu/v3/onlineindex.php", 200, "application/json", new JSONObject().put("ret", "0")
                .put("data", new JSONObject().put("music", new JSONObject().put("urlpre", server.url("/music/"))
                        .put("check", "2").put("first", new JSONArray()
                                .put(new JSONObject().put("i", "2").put("n", "Rock").put("r", "0"))))).toString());
        server.answer("/faceu/v3/musicv2.php", 200, "application/json", new JSONObject().put("ret", "0")
                .put("data", new JSONObject().put("music", new JSONArray()
                        .put(new JSONObject().put("i", "101").put("n", "Song A").put("f", "a.mp3")))).toString());
        byte[] songBytes = "song-a-samples".getBytes("UTF-8");
        server.answer("/music/a.mp3", 200, "audio/mpeg", songBytes);
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("configure", server.url("")));
        String songPath = Constants.audioDir + "/" + FileNameUtils.toFileName("a.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(songPath),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), songBytes);
        DecorateVideoFragment page = record(activity);

        tap(activity.findViewById(R.id.btn_frag_decorate_music));
        idle(5);
        Fragment chooser = page.getChildFragmentManager().findFragmentById(R.id.fl_frag_decorate_music);
        assertTrue("the chooser is shown", chooser instanceof ChooseAudioFragment && chooser.isVisible());
        RecyclerView songs = null;
        for (int i = 0; i < 100 && songs == null; i++) {
            idle(1);
            ViewPager pages = chooser.getView().findViewById(R.id.vp_frag_choose_audio_online_audio);
            if (pages.getChildCount() > 0 && ((RecyclerView) pages.getChildAt(0)).getAdapter().getItemCount() == 2) {
                songs = (RecyclerView) pages.getChildAt(0);
            }
        }
        assertNotNull("the served song is listed", songs);
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 1000);
        songs.getChildAt(0).findViewById(R.id.rl_online_audio_item).performClick();
        File song = new File(songPath);
        for (int i = 0; i < 100 && !song.isFile(); i++) {
            idle(1);
        }
        idle(5);
        assertTrue("downloaded through the page's download listener", song.isFile());
        ((MaterialTilteBar) chooser.getView().findViewById(R.id.rl_frag_choose_audio_title)).getRightTitle().performClick();
        idle(5);
        assertEquals(songPath, page.musicPath);
        assertEquals("Song A", page.musicName);

        String[] saved = save(activity, saveDir);
        assertEquals(1, saved.length);
        byte[] video = java.nio.file.Files.readAllBytes(new File(saveDir, saved[0]).toPath());
        assertTrue("the song's samples are in the saved video", new String(video, "ISO-8859-1").contains("song-a-samples"));
    }

    /** Share: the share panel's QQ item hands the page's video and chosen music to the share screen. */
    @Test
    public void shareHandsTheVideoToTheShareScreen() throws Exception {
        MainActivity activity = open();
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
        assertEquals(recorded.getAbsolutePath(), target.videoInfo.getVideoPath());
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

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
