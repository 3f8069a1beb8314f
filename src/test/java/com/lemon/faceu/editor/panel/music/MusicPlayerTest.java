package com.lemon.faceu.editor.panel.music;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lemon.faceu.sdk.audio.AppContext2;
import com.lemon.faceu.sdk.audio.AudioFocusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video page's background music: a chosen song loops once prepared, holding audio focus; a
 * short loss of focus leaves it playing, losing focus for good stops it, and after release no new
 * song starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicPlayerTest {

    private static MediaPlayer playerOf(MusicPlayer music) throws Exception {
        Field field = MusicPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(music);
    }

    @Test
    public void songLoopsUntilFocusIsLostForGood() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext2.initialize(app);
        File song = File.createTempFile("song", ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(song.getPath())),
                new ShadowMediaPlayer.MediaInfo(4000, 0));

        MusicPlayer music = new MusicPlayer(app);
        music.play(song.getPath(), new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        ShadowLooper.idleMainLooper();
        MediaPlayer player = playerOf(music);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // the process-wide focus manager keeps the audio manager of the context it first saw
        Field manager = AudioFocusManager.class.getDeclaredField("mAudioManager");
        manager.setAccessible(true);
        ShadowAudioManager audio = shadowOf((AudioManager) manager.get(AudioFocusManager.getInstance()));
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        assertNotNull(focus);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());

        music.stop();
        assertNull(playerOf(music));
        music.release();
        music.play(song.getPath(), null);
        assertNull(playerOf(music));
    }
}
