package com.lemon.faceu.audiochoose;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lemon.faceu.audio.AudioInfo;
import com.lemon.faceu.audio.AudioStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.sdk.audio.AppContext2;
import com.lemon.faceu.sdk.audio.AudioFocusPlayer;
import com.lm.components.localserver.LocalServer;
import com.lm.components.network.ttnet.HeaderBase;
import com.lm.components.network.ttnet.depend.applog.UmengReporter;
import com.lm.components.network.ttnet.depend.event.EventReporter;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.network.ttnet.depend.treadpool.ThreadPoolCallback;
import com.lm.components.network.ttnet.service.TTNetServiceImpl;
import com.lm.components.networks.NetworkConfig;
import com.lm.components.networks.NetworkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The video page's music picker: the online categories and the songs of the checked category come
 * from the loopback stand-in server the configure host points at; the local tab lists a downloaded
 * song before the built-in ones, and choosing it plays it through the focus-aware player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseAudioFragmentTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        AppContext2.initialize(app);
        server = LocalServer.start();
        TTNetServiceImpl.getOrCreate().init(app,
                new HeaderBase("zh", "1", "5212", "ssid-1", "did-7", "iid-9", "35", "test", "uuid-3",
                        "CN", "5.2.1", "100", false, "gpu"),
                new EventReporter() {
                    public void reportFailure(long s, long e, String url, String m, String c, int code, int n, JSONObject x) {
                    }

                    public void reportEvent(long s, long e, String url, String m, String c, int code, int n, JSONObject x) {
                    }

                    public void reportJson(String eventName, JSONObject json) {
                    }

                    public boolean getLogTypeSwitch(String logType) {
                        return false;
                    }
                },
                new ThreadPoolCallback() {
                    @Override
                    public void postTask(Runnable task, String taskName, NetTaskType type) {
                        new Thread(task, taskName).start();
                    }
                },
                new UmengReporter() {
                    public void onEvent(Context c, String e, String l) {
                    }

                    public void onEvent(Context c, String cat, String t, String l, long v, long ev, JSONObject x) {
                    }

                    public void onDomainStat(Context c, JSONObject x) {
                    }

                    public String addCommonParams(String url, boolean isApi) {
                        return url;
                    }

                    public void putCommonParams(Map<String, String> params, boolean isApi) {
                    }

                    public void tryWaitDeviceInit() {
                    }
                });
        NetworkManager.getInstance().setConfig(new NetworkConfig() {
            @Override
            public void onAbversChanged(String abvers) {
            }
        });
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("configure", server.url("")));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void onlineSongsComeFromTheServerAndAChosenSongPlays() throws Exception {
        JSONObject index = new JSONObject().put("ret", "0").put("data", new JSONObject().put("music",
                new JSONObject().put("urlpre", server.url("/music/")).put("check", "2")
                        .put("first", new JSONArray()
                                .put(new JSONObject().put("i", "1").put("n", "Pop").put("r", "0"))
                                .put(new JSONObject().put("i", "2").put("n", "Rock").put("r", "1")))));
        server.answer("/faceu/v3/onlineindex.php", 200, "application/json", index.toString());
        JSONObject songs = new JSONObject().put("ret", "0").put("data", new JSONObject().put("music",
                new JSONArray().put(new JSONObject().put("i", "101").put("n", "Song A").put("f", "a.mp3"))));
        server.answer("/faceu/v3/musicv2.php", 200, "application/json", songs.toString());

        File song = File.createTempFile("downloaded", ".mp3");
        AudioInfo downloaded = new AudioInfo();
        downloaded.setId(77);
        downloaded.setName("Downloaded song");
        downloaded.setTypeName("Rock");
        downloaded.setPath(song.getPath());
        AudioStorage.getInstance().saveAudio(downloaded);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ChooseAudioFragment fragment = new ChooseAudioFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        // the checked category (id 2) opens first and its songs load from the server
        await(() -> fragment.pageAdapters != null && fragment.pageAdapters[1].items.size() == 1);
        assertEquals(View.VISIBLE, fragment.onlineLayout.getVisibility());
        assertEquals(2, fragment.onlineCategories.size());
        assertEquals(1, fragment.pageViewPager.getCurrentItem());
        assertEquals("Song A", fragment.pageAdapters[1].items.get(0).getName());
        assertEquals("Rock", fragment.pageAdapters[1].items.get(0).getTypeName());
        boolean askedRock = false;
        for (LocalServer.Recorded r : server.requests()) {
            if (r.path.startsWith("/faceu/v3/musicv2.php")) {
                JSONObject body = new JSONObject(r.bodyText());
                askedRock |= body.getInt("type") == 2 && body.getInt("page") == 0;
            }
        }
        assertTrue(askedRock);

        fragment.showLocalTab();
        assertEquals(View.VISIBLE, fragment.localRecycler.getVisibility());
        // the built-in songs and every stored one (earlier tests in this sandbox may have stored more)
        assertEquals(BuiltinAudioFactory.createBuiltinList().size() + AudioStorage.getInstance().getAllAudio().size(),
                fragment.localAdapter.getItemCount());

        fragment.audioSelectListener.onAudioSelected(77, song.getPath(), "Downloaded song", "Rock");
        await(() -> fragment.mMediaPlayer != null && fragment.mMediaPlayer.isPlaying());
        assertTrue(fragment.mMediaPlayer instanceof AudioFocusPlayer);
    }

    @Test
    public void aSongDownloadedAfterTheViewIsRebuiltJoinsTheLocalList() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ChooseAudioFragment fragment = new ChooseAudioFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // going back through the back stack destroys the view and builds it again
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        final int before = fragment.localAdapter.getItemCount();

        AudioInfo downloaded = new AudioInfo();
        downloaded.setId(4242);
        downloaded.setName("New download");
        downloaded.setTypeName("Pop");
        downloaded.setPath(File.createTempFile("new", ".mp3").getPath());
        AudioStorage.getInstance().saveAudio(downloaded);

        await(() -> fragment.localAdapter.getItemCount() == before + 1);
    }
}
