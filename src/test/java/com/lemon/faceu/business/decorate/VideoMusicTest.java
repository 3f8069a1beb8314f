package com.lemon.faceu.business.decorate;

import android.media.MediaFormat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lemon.faceu.MainActivity;
import com.lemon.faceu.audiochoose.ChooseAudioFragment;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.uimodule.view.MaterialTilteBar;
import com.lm.components.localserver.LocalServer;
import com.lm.components.utils.FileNameUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;

import static com.lemon.faceu.business.decorate.RecordVideoTest.idle;
import static com.lemon.faceu.business.decorate.RecordVideoTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** On the video page after a recording: the music button opens the chooser; the song chosen there goes into the saved video. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoMusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private String oldSaveDir;
    private LocalServer server;

    @After
    public void tearDown() throws InterruptedException {
        RecordVideoTest.close(controller);
        if (oldSaveDir != null) {
            RecordVideoTest.saveTo(new File(oldSaveDir));
        }
        if (server != null) {
            server.close();
        }
    }

    private File saveDir;

    private DecorateVideoFragment recordAndOpenChooser() throws Exception {
        saveDir = tmp.newFolder("camera");
        controller = RecordVideoTest.open();
        oldSaveDir = RecordVideoTest.saveTo(saveDir);
        DecorateVideoFragment page = RecordVideoTest.record(controller.get());
        tap(controller.get().findViewById(R.id.btn_frag_decorate_music));
        idle(5);
        assertTrue("the chooser is shown", chooser(page) != null && chooser(page).isVisible());
        return page;
    }

    private static Fragment chooser(DecorateVideoFragment page) {
        Fragment f = page.getChildFragmentManager().findFragmentById(R.id.fl_frag_decorate_music);
        return f instanceof ChooseAudioFragment ? f : null;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
    }

    /** The chooser's done button hands the choice to the page; save composes the page's video with it. */
    private byte[] chooseAndSave(DecorateVideoFragment page) throws Exception {
        ((MaterialTilteBar) chooser(page).getView().findViewById(R.id.rl_frag_choose_audio_title)).getRightTitle().performClick();
        idle(5);
        String[] saved = RecordVideoTest.save(controller.get(), saveDir);
        // the file is there from the composer's start: the page hears the end through its save callback
        for (int i = 0; i < 500 && page.hasPendingResult; i++) {
            idle(1);
        }
        assertFalse("the save reported back", page.hasPendingResult);
        assertEquals(1, saved.length);
        return java.nio.file.Files.readAllBytes(new File(saveDir, saved[0]).toPath());
    }

    private static boolean contains(byte[] data, byte[] part) throws Exception {
        return new String(data, "ISO-8859-1").contains(new String(part, "ISO-8859-1"));
    }

    @Test
    public void aSongOfTheServedListIsDownloadedAndSavedWithTheVideo() throws Exception {
        server = LocalServer.start();
        server.answer("/faceu/v3/onlineindex.php", 200, "application/json", new JSONObject().put("ret", "0")
                .put("data", new JSONObject().put("music", new JSONObject().put("urlpre", server.url("/music/"))
                        .put("check", "2").put("first", new JSONArray()
                                .put(new JSONObject().put("i", "2").put("n", "Rock").put("r", "0"))))).toString());
        server.answer("/faceu/v3/musicv2.php", 200, "application/json", new JSONObject().put("ret", "0")
                .put("data", new JSONObject().put("music", new JSONArray()
                        .put(new JSONObject().put("i", "101").put("n", "Song A").put("f", "a.mp3")))).toString());
        byte[] songBytes = "song-a-samples".getBytes("UTF-8");
        server.answer("/music/a.mp3", 200, "audio/mpeg", songBytes);
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("configure", server.url("")));
        String songPath = Constants.audioDir + "/" + FileNameUtils.toFileName("a.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(songPath),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), songBytes);
        DecorateVideoFragment page = recordAndOpenChooser();

        RecyclerView songs = null;
        for (int i = 0; i < 100 && songs == null; i++) {
            idle(1);
            ViewPager pages = chooser(page).getView().findViewById(R.id.vp_frag_choose_audio_online_audio);
            if (pages.getChildCount() > 0 && ((RecyclerView) pages.getChildAt(0)).getAdapter().getItemCount() == 2) {
                songs = (RecyclerView) pages.getChildAt(0);
            }
        }
        assertNotNull("the served song is listed", songs);
        layout(songs);
        songs.getChildAt(0).findViewById(R.id.rl_online_audio_item).performClick();
        File song = new File(songPath);
        for (int i = 0; i < 100 && !song.isFile(); i++) {
            idle(1);
        }
        idle(5);
        assertTrue("downloaded through the page's download listener", song.isFile());

        byte[] video = chooseAndSave(page);
        assertEquals(songPath, page.musicPath);
        assertEquals("Song A", page.musicName);
        assertTrue("the song's samples are in the saved video", contains(video, songBytes));
    }

    @Test
    public void aBuiltInSongIsSavedWithTheVideo() throws Exception {
        // the built-in songs are assets; the player is handed their descriptors
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        DecorateVideoFragment page = recordAndOpenChooser();
        byte[] assetBytes;
        try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("说爱你.mp3")) {
            assetBytes = new byte[in.available()];
            assertEquals(assetBytes.length, in.read(assetBytes));
        }
        // the composer reads the song from its copy of the asset
        File copy = new File(Constants.volatileCacheDir, "tmpAudio.mp3");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(copy.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), assetBytes);

        chooser(page).getView().findViewById(R.id.rl_frag_choose_audio_local).performClick();
        RecyclerView local = chooser(page).getView().findViewById(R.id.rv_frag_choose_audio_local_audio);
        layout(local);
        View item = null;
        for (int i = 0; i < local.getChildCount(); i++) {
            TextView name = local.getChildAt(i).findViewById(R.id.tv_local_audio_item_name);
            if ("说爱你".equals(name.getText().toString())) {
                item = local.getChildAt(i);
            }
        }
        assertNotNull("the built-in song is listed", item);
        item.performClick();
        idle(5);

        byte[] video = chooseAndSave(page);
        assertEquals("assets://说爱你.mp3", page.musicPath);
        assertArrayEquals(assetBytes, java.nio.file.Files.readAllBytes(copy.toPath()));
        assertTrue("the song's samples are in the saved video", contains(video, assetBytes));
    }
}
