package com.lemon.faceu.decorate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.editor.panel.editdata.EditData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video picked from the album opens in ActivityDecorateGalleryBase's video page, which plays it.
 * The clip is planar YUV420 frames, one a sample; the test's decoder hands each frame on as it is.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = GalleryVideoTest.ClipExtractor.class)
public class GalleryVideoTest {

    /** The test clip's only sync sample is its first, so a seek to any time goes back to it. */
    @Implements(android.media.MediaExtractor.class)
    public static class ClipExtractor extends ShadowMediaExtractor {
        @Implementation
        protected void seekTo(long timeUs, int mode) throws Exception {
            Field read = ShadowMediaExtractor.class.getDeclaredField("trackSampleReadPositions");
            read.setAccessible(true);
            java.util.Arrays.fill((int[]) read.get(this), 0);
        }
    }

    private static final int WIDTH = 64;
    private static final int HEIGHT = 96;
    private static final int FRAME = WIDTH * HEIGHT * 3 / 2;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> main;
    private ActivityController<ActivityDecorateGalleryBase> gallery;
    private final AtomicInteger decoded = new AtomicInteger();

    @After
    public void tearDown() throws InterruptedException {
        if (gallery != null) {
            gallery.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        idle(5);
        ShadowCamera.clearCameraInfo();
        ShadowMediaCodec.clearCodecs();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** A clip file whose one video track the extractor reads, and a decoder for its type. */
    private File clip(int frames) throws Exception {
        File video = tmp.newFile("picked.mp4");
        byte[] samples = new byte[FRAME * frames];
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(samples);
        }
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", WIDTH, HEIGHT);
        track.setLong(MediaFormat.KEY_DURATION, frames * 100000L);
        track.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, FRAME);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()), track, samples);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME,
                (in, out) -> {
                    decoded.incrementAndGet();
                    out.put(in);
                }));
        return video;
    }

    private DecorateGalleryVideoFragment openVideoPage(File video) throws InterruptedException {
        AppStartTest.startApp();
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle(40);
        // as the album's hand-off gives a picked file (the picker is its own issue)
        Intent intent = new Intent(main.get(), ActivityDecorateGalleryBase.class)
                .putExtra("edit_data", new EditData(1, video.getPath(), false, "", 0, "", "import_album"));
        gallery = Robolectric.buildActivity(ActivityDecorateGalleryBase.class, intent).setup();
        idle(10);
        Object shown = gallery.get().getSupportFragmentManager().findFragmentById(com.lemon.faceu.libdecorate.R.id.fl_content_container);
        assertTrue(String.valueOf(shown), shown instanceof DecorateGalleryVideoFragment);
        return (DecorateGalleryVideoFragment) shown;
    }

    private static float playedFraction(DecorateGalleryVideoFragment page) throws Exception {
        Field f = DecorateGalleryVideoFragment.class.getDeclaredField("currentPos");
        f.setAccessible(true);
        return f.getFloat(page);
    }

    @Test
    public void pickedVideoOpensInTheGalleryVideoPageAndPlays() throws Exception {
        DecorateGalleryVideoFragment page = openVideoPage(clip(10));

        for (int i = 0; i < 40 && (decoded.get() == 0 || playedFraction(page) <= 0); i++) {
            idle(1);
        }
        assertTrue("frames decoded", decoded.get() > 0);
        assertTrue("playback moves on", playedFraction(page) > 0);
    }
}
