package com.lemon.faceu.decorate.mediaplayer;

import com.lemon.faceu.common.ffmpeg.FFmpegFrameLoadException;
import com.lemon.faceu.common.media.NoAbilityDecodeException;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;
import com.lemon.pieffect.EffectEngineWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The video page's player and its save (re-record) run on their own threads over the ffmpeg
 * decoder; a source the decoder cannot open ends both in their error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = FuFramePlayerTest.ClipExtractor.class)
public class FuFramePlayerTest {

    /** The test clip's only sync sample is its first, so a seek to any time goes back to it. */
    @Implements(android.media.MediaExtractor.class)
    public static class ClipExtractor extends ShadowMediaExtractor {
        @Implementation
        protected void seekTo(long timeUs, int mode) throws Exception {
            java.lang.reflect.Field read = ShadowMediaExtractor.class.getDeclaredField("trackSampleReadPositions");
            read.setAccessible(true);
            java.util.Arrays.fill((int[]) read.get(this), 0);
        }

        /** The shadow reads one track: of a clip's tracks, the last selected is read. */
        @Implementation
        protected void selectTrack(int index) {
            if (getSampleTrackIndex() != -1) {
                super.unselectTrack(getSampleTrackIndex());
            }
            super.selectTrack(index);
        }
    }

    /**
     * A clip of 64x96 planar YUV420 frames, one a sample, with a decoder that hands each frame on
     * as it is: the player opens its video track, decodes it and plays its frames to the render.
     */
    @Test
    public void playerPlaysTheDecodedFramesOfAClip() throws Exception {
        final int frame = 64 * 96 * 3 / 2;
        java.io.File clip = java.io.File.createTempFile("clip", ".mp4");
        clip.deleteOnExit();
        android.media.MediaFormat track = android.media.MediaFormat.createVideoFormat("video/avc", 64, 96);
        track.setLong(android.media.MediaFormat.KEY_DURATION, 1000000L);
        track.setInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE, frame);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getAbsolutePath()), track, new byte[frame * 10]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        final CountDownLatch played = new CountDownLatch(1);
        final AtomicReference<FrameInfo> shown = new AtomicReference<>();
        final int[] playing = new int[]{0};
        FuFramePlayer player = new FuFramePlayer(clip.getAbsolutePath(), 720, 1280, null, new NoRender() {
            @Override
            public void writeFrame(FrameInfo info, long ts) {
                shown.set(info);
                played.countDown();
            }
        });
        player.setListener(new Listener() {
            public void onStateChanged(int newState, int lastState) {
                if (newState == 3) {
                    playing[0]++;
                }
            }
        });
        player.setPlaying(true);
        player.prepare();

        assertTrue(played.await(5, TimeUnit.SECONDS));
        player.destroy();
        ShadowMediaCodec.clearCodecs();
        assertTrue(playing[0] > 0);
        assertEquals(64, shown.get().width);
        assertEquals(96, shown.get().height);
        assertEquals(frame, shown.get().len);
    }

    /**
     * A clip whose sound is its first track and its picture the second: the player, with a video
     * render only, plays the picture to its end and reports the clip completed.
     */
    @Test
    public void playerCompletesAClipWhosePictureIsNotItsFirstTrack() throws Exception {
        final int frame = 64 * 96 * 3 / 2;
        java.io.File clip = java.io.File.createTempFile("clip", ".mp4");
        clip.deleteOnExit();
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        android.media.MediaFormat sound = android.media.MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        sound.setInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE, 1024);
        ShadowMediaExtractor.addTrack(source, sound, new byte[1024 * 10]);
        android.media.MediaFormat picture = android.media.MediaFormat.createVideoFormat("video/avc", 64, 96);
        picture.setLong(android.media.MediaFormat.KEY_DURATION, 1000000L);
        picture.setInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE, frame);
        ShadowMediaExtractor.addTrack(source, picture, new byte[frame * 10]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        final CountDownLatch completed = new CountDownLatch(1);
        FuFramePlayer player = new FuFramePlayer(clip.getAbsolutePath(), 720, 1280, null, new NoRender());
        player.setListener(new Listener() {
            public void onCompleted() {
                completed.countDown();
            }
        });
        player.setPlaying(true);
        player.prepare();

        boolean ended = completed.await(5, TimeUnit.SECONDS);
        player.destroy();
        ShadowMediaCodec.clearCodecs();
        assertTrue(ended);
    }

    private static class Listener implements FuFramePlayer.PlayerListener {
        public void onPlaying() { }
        public void onCompleted() { }
        public boolean onHardDecodeFailed(NoAbilityDecodeException e) { return true; }
        public void onError(Throwable e) { }
        public void onBuffering() { }
        public void onPaused() { }
        public void onStateChanged(int newState, int lastState) { }
    }

    private static final String MISSING = "/no/such/clip.mp4";

    @Test
    public void playerReportsAnUnopenableSourceAsError() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final int[] states = new int[]{-1, -1};
        FuFramePlayer player = new FuFramePlayer(MISSING, 720, 1280, null, new NoRender());
        player.setListener(new FuFramePlayer.PlayerListener() {
            public void onPlaying() { }
            public void onCompleted() { }
            public boolean onHardDecodeFailed(NoAbilityDecodeException e) { return true; }
            public void onError(Throwable e) { error.set(e); }
            public void onBuffering() { }
            public void onPaused() { }
            public void onStateChanged(int newState, int lastState) {
                if (done.getCount() > 0) {
                    states[0] = newState;
                    states[1] = lastState;
                    done.countDown();
                }
            }
        });
        player.setPlaying(true);
        player.prepare();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        player.destroy();
        assertTrue(error.get() instanceof FFmpegFrameLoadException);
        // error (5) straight from prepare (0)
        assertEquals(5, states[0]);
        assertEquals(0, states[1]);
    }

    @Test
    public void reRecordOfAnUnopenableSourceFails() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] ok = new boolean[]{true};
        FrameReRecorder recorder = new FrameReRecorder(MISSING, new EffectEngineWrapper(), null, 0L,
                new ArrayList<>(), 5, "", 0, 10000000, 720, 1280, "/tmp/out.mp4", false, null, 0L);
        recorder.setCallback(new FrameReRecorder.ReRecordCallback() {
            @Override
            public void onFinished(boolean result) {
                ok[0] = result;
                done.countDown();
            }
        });
        recorder.start();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        recorder.stop();
        assertFalse(ok[0]);
    }

    private static class NoRender implements FrameRender {
        public boolean isSupported(TrackInfo info) { return true; }
        public void configure(TrackInfo info) { }
        public void writeFrame(FrameInfo info, long ts) { }
        public void reset() { }
        public void stop() { }
    }
}
