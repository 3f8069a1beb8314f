package com.lemon.faceu.audiochoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lemon.faceu.audio.AudioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioChooseTest {

    /** The chooser's built-in list: assets files, marked used, in list order (not id order). */
    @Test
    public void builtinListComesFromAssetsInListOrder() {
        List<AudioInfo> list = BuiltinAudioFactory.createBuiltinList();

        AudioInfo last = list.get(list.size() - 1);
        assertEquals(19, last.getId());
        assertEquals("assets://idon't wanna see you anymore.mp3", last.getPath());
        assertEquals(1, last.getUsed());
        assertEquals("", last.getUrl());
        assertEquals(4, list.get(list.size() - 6).getId());
    }

    /** Unregistering an older page's listener leaves the newer one registered. */
    @Test
    public void registryClearsOnlyTheSameListener() {
        AudioSelectListener older = new Listener();
        AudioSelectListener newer = new Listener();
        AudioChooseRegistry registry = AudioChooseRegistry.getInstance();

        registry.setListener(newer);
        registry.clearListener(older);
        assertSame(newer, registry.getListener());

        registry.clearListener(newer);
        assertNull(registry.getListener());
    }

    private static class Listener implements AudioSelectListener {
        @Override
        public void downloadAudio(String url, String savePath, DownloadListener2 callback) {
        }
    }
}
