package com.lemon.faceu.editor.panel.emoji;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.lemon.faceu.common.database.EmojiRecord;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.editor.R;
import com.lemon.faceu.editor.panel.emoji.gallery.EmojiPasterPanel;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.lemon.faceu.filter.FilterFromMainScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The picture page's emoji stickers: their groups and pictures come from the sticker server (the
 * loopback stand-in the static host points at) and are kept on disk; within a day the kept data is
 * used without asking again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiManagerTest {

    private LocalServer server;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        com.facebook.soloader.SoLoader.setInTestMode();
        com.facebook.drawee.backends.pipeline.Fresco.initialize(app);
        // the static refresh-in-progress flag starts clear, as in a new process (an earlier panel whose refresh throws leaves it set)
        EmojiManager.updating = false;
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
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("content", server.url("")));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private EmojiManager manager() {
        return new EmojiManager(new EmojiManager.EmojiUpdateListener() {
            @Override
            public void onUpdateDone(boolean updated) {
                results.add("done " + updated);
            }

            @Override
            public void onUpdateFailed(boolean hasLocalData) {
                results.add("failed " + hasLocalData);
            }
        });
    }

    /** The server's list: group Cats holding stickers 31 and 32. */
    private String stickerList() throws Exception {
        JSONObject data = new JSONObject().put("version", "5").put("url_prefix", server.url("/emoji/"))
                .put("background", "bg.png")
                .put("firsts", new JSONArray().put(new JSONObject().put("id", "3").put("name", "Cats")
                        .put("icon", "cats.png").put("icon_selected", "cats_on.png")
                        .put("seconds", new JSONArray().put(31).put(32))))
                .put("resources", new JSONArray()
                        .put(new JSONObject().put("id", "31").put("bigpic", "31.png").put("smallpic", "31s.png").put("name", "smile"))
                        .put(new JSONObject().put("id", "32").put("bigpic", "32.png").put("smallpic", "32s.png").put("name", "wink")));
        return new JSONObject().put("ret", "0").put("data", data).toString();
    }

    @Test
    public void stickersComeFromTheServerOnceADay() throws Exception {
        server.answer(new java.net.URL(UrlHostManagerV2.staticStickerUrl).getPath(), 200, "application/json", stickerList());

        EmojiManager first = manager();
        first.loadEmojiData();
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("done true"), results);
        String path = new java.net.URL(UrlHostManagerV2.staticStickerUrl).getPath();
        JSONObject sent = new JSONObject(server.requests().get(0).bodyText());
        assertEquals("0", sent.getString("resource_version"));
        assertEquals(android.os.Build.MODEL.trim(), sent.getString("model"));
        assertEquals(5, KVSysConfigStorage.getInstance().getInt(20021, 0));

        EmojiManager later = manager();
        later.initEmojiStruct();
        EmojiManager.EmojiGroup[] groups = later.getEmojiGroups();
        assertEquals(1, groups.length);
        assertEquals("Cats", groups[0].name);
        EmojiRecord[] stickers = later.getGroupResources(groups[0]);
        assertEquals("wink", stickers[1].getName());
        assertEquals(server.url("/emoji/"), later.getUrlPrefix());

        later.loadEmojiData();
        assertEquals("done false", results.get(1));
        // the pictures' preload may fetch from the same server: only the data requests count
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals(path)).count());
    }

    @Test
    public void aNewerListThatCannotBeSavedLeavesTheStoredVersionForTheNextAsk() throws Exception {
        JSONObject reply = new JSONObject(stickerList());
        reply.getJSONObject("data").put("version", "6");
        server.answer(new java.net.URL(UrlHostManagerV2.staticStickerUrl).getPath(), 200, "application/json", reply.toString());
        int before = KVSysConfigStorage.getInstance().getInt(20021, 0);

        EmojiManager manager = manager();
        // the data file's folder does not exist, so writing the list fails
        manager.dataFilePath = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "none/emojiV3.dat").getPath();
        manager.loadEmojiData();
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(results.get(0).startsWith("failed"));
        assertEquals(before, KVSysConfigStorage.getInstance().getInt(20021, 0));
    }

    @Test
    public void panelShownOnScreenBindsTheServersGroupsAndCanAskAgain() throws Exception {
        String list = stickerList();
        CountDownLatch shown = new CountDownLatch(1);
        // the answer waits until the panel is laid out in the window, whose views only the main thread may touch
        server.respond(new java.net.URL(UrlHostManagerV2.staticStickerUrl).getPath(), r -> {
            try {
                shown.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return list;
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiPasterPanel panel = new EmojiPasterPanel(activity);
        activity.setContentView(panel);
        ShadowLooper.idleMainLooper();
        shown.countDown();

        RecyclerView groups = panel.findViewById(R.id.rv_emoji_paster_group);
        waitUntil(() -> groups.getAdapter().getItemCount() == 1);
        // the update finished, so the next panel asks the server again
        assertFalse(EmojiManager.updating);
    }
}
