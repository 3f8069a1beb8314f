package com.lemon.faceu.openglfilter.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.core.AppContextProvider;
import com.lm.camerabase.utils.CameraOrientationUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MovieRecorderTest {

    @Before
    public void setUp() {
        AppContextProvider.init(RuntimeEnvironment.getApplication());
        ShadowMediaCodec.CodecConfig.Codec copy = new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }
        };
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, copy));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, copy));
    }

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void recordsFramesAndAudioToTheFile() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.mp4");
        final CountDownLatch audioStarted = new CountDownLatch(1);
        final AudioDataListener[] sink = new AudioDataListener[1];
        AudioEncoderListener audio = new AudioEncoderListener() {
            @Override
            public void onStart(AudioDataListener s) {
                sink[0] = s;
                audioStarted.countDown();
            }

            @Override
            public void onStop(AudioDataListener s) {
            }
        };
        // preview 1280x720 turned 90 degrees on a 1080x1920 view: 720x1280, within the cap
        MovieRecorder.VideoRecorder recorder = new MovieRecorder.VideoRecorder(out, 1280, 720,
                1080, 1920, Rotation.ROTATION_90, MediaConfig.INSTANCE.getLowBitrate(), false,
                audio, 1, RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE);
        Point size = recorder.getOutputSize();
        assertEquals(720, size.x);
        assertEquals(1280, size.y);

        recorder.startRecord();
        assertTrue(audioStarted.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 5; i++) {
            assertNotNull(recorder.onFrameAvailable(1, i * 33_000_000L, false));
            sink[0].writeData(new byte[2048], 2048, i * 33_000L, 88);
        }
        Thread.sleep(200);
        recorder.stopRecord();
        recorder.waitForWorker();

        assertEquals(out, recorder.getOutputFile());
        assertTrue(out.exists());
        assertTrue(out.length() > 0);
    }

    @Test
    public void previewSizedRecordingIsCappedAndAlignedTo16() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sized.mp4");
        AudioEncoderListener audio = new AudioEncoderListener() {
            @Override
            public void onStart(AudioDataListener s) {
            }

            @Override
            public void onStop(AudioDataListener s) {
            }
        };
        boolean align = CameraOrientationUtils.alignTo16;
        CameraOrientationUtils.alignTo16 = true;
        try {
            // 1920x1080 preview turned upright is 1080x1920; a taller view keeps the full height and
            // crops the width (886), the 1280 cap scales it to 590, alignment gives 576
            MovieRecorder.VideoRecorder recorder = new MovieRecorder.VideoRecorder(out, 1920, 1080,
                    1080, 2340, Rotation.ROTATION_90, MediaConfig.INSTANCE.getLowBitrate(), true,
                    audio, 1, RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE);
            assertEquals(new Point(576, 1280), recorder.getOutputSize());
            recorder.startRecord();
            recorder.stopRecord();
            recorder.waitForWorker();
        } finally {
            CameraOrientationUtils.alignTo16 = align;
        }
    }

    @Test
    public void stopBeforeStartEndsTheWorker() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.mp4");
        final MovieRecorder.VideoRecorder recorder = new MovieRecorder.VideoRecorder(out, 1280, 720,
                1080, 1920, Rotation.ROTATION_90, MediaConfig.INSTANCE.getLowBitrate(), true, null,
                1, RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE);
        // the worker has built the encoders and now waits for startRecord
        Thread.sleep(200);
        recorder.stopRecord();
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                recorder.waitForWorker();
            }
        });
        waiter.start();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }
}
