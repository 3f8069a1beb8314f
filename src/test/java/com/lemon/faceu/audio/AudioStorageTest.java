package com.lemon.faceu.audio;

import android.app.Application;

import com.lemon.faceu.common.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

/**
 * Downloaded songs of the music picker: a saved song is found again by id, a song whose file is
 * gone leaves the local list, and listeners hear inserts (0), updates (2) and deletes (1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioStorageTest {

    private static AudioInfo song(int id, String name, String path) {
        AudioInfo info = new AudioInfo();
        info.setId(id);
        info.setName(name);
        info.setTypeName("浪漫");
        info.setUrl("http://127.0.0.1/" + id + ".mp3");
        info.setPath(path);
        return info;
    }

    @Test
    public void savedSongsListOnlyWhileTheirFileExists() throws Exception {
        AppSettings.initialize(RuntimeEnvironment.getApplication());
        AudioStorage storage = AudioStorage.getInstance();
        final List<Integer> events = new ArrayList<>();
        storage.addListener2(0, (event, key, value) -> events.add(event));
        storage.addListener2(1, (event, key, value) -> events.add(event));
        storage.addListener2(2, (event, key, value) -> events.add(event));

        File kept = File.createTempFile("kept", ".mp3");
        storage.saveAudio(song(31, "b song", kept.getPath()));
        storage.saveAudio(song(32, "a song", "/nowhere/gone.mp3"));
        AudioInfo renamed = new AudioInfo();
        renamed.setId(31);
        renamed.setName("c song");
        storage.saveAudio(renamed);

        AudioInfo found = storage.findById(31);
        assertEquals("c song", found.getName());
        assertEquals(kept.getPath(), found.getPath());

        // the storage is process-wide: songs that earlier test classes downloaded may list too
        List<Integer> ids = new ArrayList<>();
        for (AudioInfo info : storage.getAllAudio()) {
            ids.add(info.getId());
        }
        assertTrue(ids.contains(31));
        assertFalse(ids.contains(32));
        assertNull(storage.findById(32));
        assertEquals("[0, 0, 2, 1]", events.toString());
    }
}
