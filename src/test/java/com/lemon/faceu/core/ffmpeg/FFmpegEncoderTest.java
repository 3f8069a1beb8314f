package com.lemon.faceu.core.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lemon.faceu.common.events.FFmpegEncodeCompletedEvent;
import com.lemon.faceu.common.ffmpeg.FFmpegServiceHost;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FFmpegEncoderTest {

    @Test
    public void encodesQueuedFramesToTheFileAndReportsCompletion() throws Exception {
        final AtomicReference<FFmpegEncodeCompletedEvent> done = new AtomicReference<>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                done.set((FFmpegEncodeCompletedEvent) event);
            }
        };
        EventBus.getInstance().subscribe("FFmpegEncodeCompletedEvent", listener);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ffmpeg.mp4");

        FFmpegEncoder encoder = new FFmpegEncoder(out.getAbsolutePath(), 30, 64, 64, 64, 64, 44100, 1);
        // (video frames go through native memory the JVM gives no array for: audio only here)
        // 5000 bytes fill one 4096-byte chunk; the rest waits for more audio
        encoder.pushAudioData(new byte[5000], 5000, 0L, 0);
        encoder.stop();
        // after stop the scaler is gone: video is dropped before it is touched
        encoder.pushVideoFrame(ByteBuffer.allocate(64 * 64 * 4), 64, 64, 0, 100L);

        long deadline = System.currentTimeMillis() + 5000;
        while (done.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        EventBus.getInstance().unsubscribe("FFmpegEncodeCompletedEvent", listener);

        assertNotNull(done.get());
        assertEquals(out.getAbsolutePath(), done.get().outputPath);
        assertEquals(0, done.get().startTime);
        assertEquals(1, done.get().endTime);
        // the one chunk, 2048 samples of mono 16-bit sound, encoded as AAC in an MP4 file
        String probe = FFmpegServiceHost.probe(out.getAbsolutePath());
        assertTrue(probe, probe.matches("aac\\|0\\.04\\d+\\|\\d+"));
    }
}
