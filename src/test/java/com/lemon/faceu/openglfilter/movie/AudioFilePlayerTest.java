package com.lemon.faceu.openglfilter.movie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** A song is read through the audio decoder: its decoded sound reaches the listener, in order, to the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioFilePlayerTest {

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void theSongsSoundReachesTheListenerToItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = new File(app.getCacheDir(), "song.m4a");
        byte[] samples = new byte[3 * 64];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(samples);
        }
        // the device's extractor reads the song's track as three samples; its decoder gives them as PCM
        MediaFormat track = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        track.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), track, samples);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        final ByteArrayOutputStream heard = new ByteArrayOutputStream();
        AudioFilePlayer player = new AudioFilePlayer(app, song.getPath());
        player.setListener((data, size, presentationTimeUs, bytesPerMs) -> heard.write(data, 0, size));
        final List<Boolean> finished = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        new AudioFilePlayer.AudioFileExtractor("song", player, stopped -> {
            finished.add(stopped);
            done.countDown();
        }).play(false, 0);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[false]", finished.toString());
        assertArrayEquals(samples, heard.toByteArray());
    }
}
