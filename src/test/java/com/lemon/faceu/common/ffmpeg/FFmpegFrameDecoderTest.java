package com.lemon.faceu.common.ffmpeg;

import android.app.Application;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The ffmpeg frame decoder's reader and decode threads over a clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FFmpegFrameDecoderTest {

    /**
     * A clip with one track of 100 samples whose frames nobody takes: the reader stops once that
     * track's packet queue is full instead of reading the whole clip into memory.
     */
    @Test
    public void readerWaitsOnTheOnlyTracksFullQueue() throws Exception {
        int frame = 64 * 96 * 3 / 2;
        File clip = File.createTempFile("clip", ".mp4");
        clip.deleteOnExit();
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", 64, 96);
        track.setLong(MediaFormat.KEY_DURATION, 1000000L);
        track.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, frame);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getAbsolutePath()), track, new byte[frame * 100]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        FFmpegFrameDecoder decoder = new FFmpegFrameDecoder(clip.getAbsolutePath(), 500000, 1 << 20);
        decoder.init();
        decoder.readFrames(decoder.getFrameIds(), 0, 1);
        decoder.open();
        // The video track's packets are queued in audioPackets.
        Field field = FFmpegFrameDecoder.class.getDeclaredField("audioPackets");
        field.setAccessible(true);
        List<?> queue = (List<?>) field.get(decoder);

        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end && queue.size() <= 26) {
            Thread.sleep(20);
        }
        int queued = queue.size();
        decoder.close();
        decoder.uninit();
        ShadowMediaCodec.clearCodecs();
        assertTrue("queued " + queued, queued <= 26);
    }
}
