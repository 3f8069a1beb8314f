package com.lemon.faceu.effect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.NetworkClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.events.EffectChangeEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.effect.panel.ui.EffectView;
import com.lemon.faceu.libeffect.R;
import com.lemon.ltcommon.AppHolder;
import com.lemon.ltcommon.util.AppLifecycle;
import com.lm.components.localserver.LocalServer;
import com.lm.components.network.ttnet.HeaderBase;
import com.lm.components.report.ReportHost;
import com.lm.components.network.ttnet.depend.applog.UmengReporter;
import com.lm.components.network.ttnet.depend.event.EventReporter;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.network.ttnet.depend.treadpool.ThreadPoolCallback;
import com.lm.components.network.ttnet.service.TTNetServiceImpl;
import com.lm.components.networks.NetworkConfig;
import com.lm.components.networks.NetworkManager;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker panel as the program builds it (EffectManagerWrapper over EffectManagerLayout in a
 * plain activity, not in the main screen that hosts it), fed by the effect list of a
 * loopback stand-in server: it shows its tabs and grid; a tap downloads and unzips the sticker
 * and selects it, a second tap removes it; a sticker whose zip fails to download is marked failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectPanelTest {

    private LocalServer server;
    private final List<Long> changes = new ArrayList<>();
    private final EventListener changeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            changes.add(((EffectChangeEvent) event).mEffectId);
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        AppHolder.INSTANCE.initialize(app, "eyeu");
        com.lemon.ltui.UiContext.INSTANCE.initialize(app, "eyeu");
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
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("new_content", server.url("")));
        AppLifecycle.INSTANCE.getForegroundSubject().onNext(true);
        SoLoader.setInTestMode();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        EventBus.getInstance().subscribe("EffectChangeEvent", changeListener);
        com.lm.components.report.ReportManager.getInstance().init(app, false, false, new ReportHost() {
            @Override
            public boolean isEnabled(com.lm.components.report.StatsPltf pltf) {
                return false;
            }

            @Override
            public Bundle getExtras() {
                return new Bundle();
            }

            @Override
            public NetworkClient getNetworkClient() {
                return null;
            }

            @Override
            public AppInfo getReporter(com.lm.components.report.StatsPltf pltf) {
                return new AppInfo();
            }
        });
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unsubscribe("EffectChangeEvent", changeListener);
        // The effect list version stays in the shared KV storage; later tests start from none.
        KVSysConfigStorage.getInstance().setInt(20204, 0);
        server.close();
    }

    private static byte[] zipOf(String dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(dir + "/"));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry(dir + "/params"));
        zip.write("{}".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static JSONObject effect(long id) throws Exception {
        return new JSONObject().put("effectId", id).put("name", "e" + id).put("displayName", "Effect" + id)
                .put("version", 1).put("zipRelUrl", "e" + id + ".zip").put("onlineTs", System.currentTimeMillis());
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void panelShowsTabsAndTapAppliesThenRemovesSticker() throws Exception {
        JSONObject data = new JSONObject()
                .put("url_prefix", server.url("/zip/"))
                .put("version", 3)
                .put("checked_id", 100)
                .put("firsts", new JSONArray().put(new JSONObject().put("id", 100).put("name", "hot")
                        .put("display_name", "Hot").put("seconds", new JSONArray().put(41).put(42))))
                .put("resources", new JSONArray().put(effect(41)).put(effect(42)));
        server.answer("/faceu/v3/stickers", 200, "application/json",
                new JSONObject().put("ret", 0).put("data", data).toString());
        server.answer("/zip/e41.zip", 200, "application/zip", zipOf("e41"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        EffectManagerLayout layout = new EffectManagerLayout(activity);
        activity.setContentView(layout);
        EffectManagerWrapper wrapper = new EffectManagerWrapper(layout);
        wrapper.showPanel(true);
        wrapper.show(true, null, null);
        EffectView effectView = layout.getEffectView();
        waitUntil(() -> effectView.getBar().getAdapter() != null && effectView.getBar().getAdapter().getItemCount() == 2);
        assertEquals(100L, effectView.getSelectedStickerTabId());

        waitUntil(() -> findGrid(effectView.getPager()) != null);
        RecyclerView grid = findGrid(effectView.getPager());
        waitUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        waitUntil(() -> changes.contains(41L));
        EffectInfo applied = EffectStorage.getInstance().getEffect(41L);
        assertEquals(3, applied.getDownloadStatus());
        assertEquals(9, applied.getEffectType());
        assertTrue(new File(applied.getUnzipUrl(), "params").isFile());

        grid.getChildAt(0).performClick();
        waitUntil(() -> changes.contains(-413L));

        // The server has no zip for 42: the download fails, the failure is saved, nothing applies.
        grid.getChildAt(1).performClick();
        waitUntil(() -> EffectStorage.getInstance().getEffect(42L).getDownloadStatus() == 2);
        assertFalse(changes.contains(42L));
    }

    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.effectItemList
                && ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() == 2) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
