package com.lemon.faceu.audiochoose;

import android.app.Application;
import android.widget.FrameLayout;

import com.lemon.faceu.audio.AudioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The picker's local tab: downloaded songs come before the built-in ones; a tap selects a song
 * with its path and type; only downloaded songs can be deleted by a long press.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalAudioAdapterTest {

    @Test
    public void tapSelectsAndOnlyDownloadedSongsOfferDelete() {
        final List<String> events = new ArrayList<>();
        LocalAudioAdapter adapter = new LocalAudioAdapter(RuntimeEnvironment.getApplication(),
                new LocalAudioAdapter.OnAudioActionListener() {
                    @Override
                    public void onAudioSelected(int id, String path, String name, String tag) {
                        events.add("select " + id + " " + path + " " + tag);
                    }

                    @Override
                    public void onAudioDeleteRequested(int id) {
                        events.add("delete " + id);
                    }
                });
        AudioInfo downloaded = new AudioInfo();
        downloaded.setId(77);
        downloaded.setName("Online song");
        downloaded.setTypeName("动感");
        downloaded.setPath("/sdcard/audio/77.mp3");
        List<AudioInfo> builtin = BuiltinAudioFactory.createBuiltinList();
        adapter.setData(Collections.singletonList(downloaded), builtin);
        assertEquals(builtin.size() + 1, adapter.getItemCount());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        LocalAudioAdapter.AudioHolder first = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(first, 0);
        LocalAudioAdapter.AudioHolder last = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(last, builtin.size());
        parent.addView(first.itemView);
        parent.addView(last.itemView);

        assertTrue(first.itemView.performLongClick());
        assertFalse(last.itemView.performLongClick());
        last.itemView.performClick();

        AudioInfo lastBuiltin = builtin.get(builtin.size() - 1);
        assertEquals("[delete 77, select 19 " + lastBuiltin.getPath() + " 动感]", events.toString());
    }
}
