package com.lemon.faceu.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lemon.faceu.common.ffmpeg.FFmpegServiceHost;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoComposerTest {
    private final List<String> results = new ArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);
    private final MovieRecorder.Listener listener = new MovieRecorder.Listener() {
        @Override
        public void onFinished(String resultPath) {
            results.add(resultPath);
            done.countDown();
        }

        @Override
        public void onFailed() {
            results.add("failed");
            done.countDown();
        }
    };

    @Test
    public void plainBackCameraVideoIsCopiedUnchangedWithoutEncoding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        File src = new File(app.getCacheDir(), "record.mp4");
        byte[] data = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(data);
        }
        File dst = new File(app.getCacheDir(), "saved.mp4");

        // No overlay, no music, back camera, upright: nothing to draw, so the file is copied.
        new VideoComposer().composeVideo(listener, src.getAbsolutePath(), dst, null, null,
                false, false, 0, 0, true);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[" + dst.getAbsolutePath() + "]", results.toString());
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void emptySourcePathFailsAtOnce() {
        new VideoComposer().saveVideo(listener, "/any/out.mp4", "", 0);

        assertEquals("[failed]", results.toString());
    }

    @Test
    public void onAnFfmpegDeviceTheVideoIsEncodedWithItsOverlayAndSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        File src = FFmpegServiceHost.clip(new File(app.getCacheDir(), "record.mp4"));
        File dst = new File(app.getCacheDir(), "saved.mp4");
        SvrDeviceInfo.recordConfig.useFFmpeg = true;
        try {
            new VideoComposer().composeVideo(listener, src.getAbsolutePath(), dst, null, null,
                    false, false, 0, 0, true);
            FFmpegServiceHost.endProcesses(1);
        } finally {
            SvrDeviceInfo.recordConfig.useFFmpeg = false;
        }

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[" + dst.getAbsolutePath() + "]", results.toString());
        // re-encoded at 15 fps: the 1 s clip's picture and its sound
        String probe = FFmpegServiceHost.probe(dst.getAbsolutePath());
        assertTrue(probe, probe.matches("h264\\|64\\|48\\|1\\.0\\d*\\|15\\s+aac\\|.*"));
    }

    @Test
    public void aTurnedVideoIsSavedWithItsRotation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        File src = FFmpegServiceHost.clip(new File(app.getCacheDir(), "record.mp4"));
        File dst = new File(app.getCacheDir(), "saved.mp4");

        new VideoComposer().saveVideo(listener, dst.getAbsolutePath(), src.getAbsolutePath(), 90);
        FFmpegServiceHost.endProcesses(1);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[" + dst.getAbsolutePath() + "]", results.toString());
        // the clip's frames as they were, turned back by the recording's 90 degrees
        assertTrue(FFmpegServiceHost.probe(dst.getAbsolutePath()).startsWith("h264|64|48|1.000000|10"));
        assertEquals("-90", rotation(dst));
    }

    private static String rotation(File video) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                "stream_side_data=rotation", "-of", "default=nw=1:nk=1", video.getPath()).start();
        String out = new java.util.Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next().trim();
        p.waitFor();
        return out;
    }
}
