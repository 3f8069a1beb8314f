package com.lemon.faceu.effect.executor;

import android.app.Application;
import android.content.Context;

import com.lemon.faceu.common.effectstg.EffectConfigData;
import com.lemon.faceu.common.effectstg.EffectGroupInfo;
import com.lemon.faceu.common.effectstg.EffectGroupStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.effect.panel.core.downloader.EffectSilentDownloader;
import com.lemon.ltcommon.AppHolder;
import com.lemon.ltcommon.util.AppLifecycle;
import com.lm.components.localserver.LocalServer;
import com.lm.components.network.ttnet.HeaderBase;
import com.lm.components.network.ttnet.depend.applog.UmengReporter;
import com.lm.components.network.ttnet.depend.event.EventReporter;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.network.ttnet.depend.treadpool.ThreadPoolCallback;
import com.lm.components.network.ttnet.service.TTNetServiceImpl;
import com.lm.components.networks.NetworkConfig;
import com.lm.components.networks.NetworkManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The effect list comes from a loopback stand-in server that UrlHostManagerV2's effect host points
 * at; the groups and effects are stored and the silent downloader fetches and unzips what the list
 * marks for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectUpdateExecutorTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        AppHolder.INSTANCE.initialize(app, "eyeu");
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server = LocalServer.start();
        // The silent download runs once per process; each test stands for a new process.
        java.lang.reflect.Field pending = EffectUpdateExecutor.class.getDeclaredField("silentUpdatePending");
        pending.setAccessible(true);
        pending.setBoolean(null, true);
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
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.close();
    }

    /** A zip holding one folder with one file, as the unzipper wants it. */
    private static byte[] zipOf(String dir, String file, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(dir + "/"));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry(dir + "/" + file));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static JSONObject effect(long id, int version, String zip) throws Exception {
        return new JSONObject().put("effectId", id).put("name", "e" + id).put("displayName", "Effect" + id)
                .put("version", version).put("zipRelUrl", zip).put("onlineTs", System.currentTimeMillis());
    }

    private static EffectInfo waitFor(long id, java.util.function.Predicate<EffectInfo> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            EffectInfo info = EffectStorage.getInstance().getEffect(id);
            if (info != null && done.test(info)) {
                return info;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("effect " + id + " never reached the state");
    }

    @Test
    public void effectListIsStoredAndMarkedEffectIsDownloadedSilently() throws Exception {
        EffectInfo old = new EffectInfo();
        old.setEffectId(11L);
        old.setVersion(1);
        old.setZipRelUrl("e11_v1.zip");
        old.setDownloadStatus(3);
        old.setUseStatus(1);
        old.setBitMask(-1L);
        old.setUnzipUrl("");
        EffectStorage.getInstance().saveEffect(old);

        long nowSeconds = System.currentTimeMillis() / 1000;
        JSONObject data = new JSONObject()
                .put("url_prefix", server.url("/zip/"))
                .put("version", 7)
                .put("online_timer", 3)
                .put("firsts", new JSONArray().put(new JSONObject().put("id", 100).put("name", "hot")
                        .put("display_name", "Hot").put("seconds", new JSONArray().put(11).put(12).put(99))))
                .put("resources", new JSONArray().put(effect(11, 2, "e11.zip")).put(effect(12, 1, "e12.zip")))
                .put("online_stickers", new JSONArray().put(new JSONObject().put("id", 11)
                        .put("version", nowSeconds).put("net", 1)));
        server.answer("/faceu/v3/stickers", 200, "application/json",
                new JSONObject().put("ret", 0).put("data", data).toString());
        server.answer("/zip/e11.zip", 200, "application/zip", zipOf("cat", "content.json", "{}"));

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<EffectConfigData> result = new AtomicReference<>();
        EffectUpdateExecutor executor = new EffectUpdateExecutor();
        executor.setListener(new EffectUpdateExecutor.UpdateListener() {
            @Override
            public void onSuccess(EffectConfigData serverData) {
                result.set(serverData);
                done.countDown();
            }

            @Override
            public void onFail(int error) {
                done.countDown();
            }
        });
        executor.updateIfStale(0);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(result.get());

        JSONObject sent = new JSONObject(server.requests().get(0).bodyText());
        assertEquals(0, sent.getInt("resource_version"));

        List<EffectGroupInfo> groups = EffectGroupStorage.getInstance().getEffectGroups();
        assertEquals(1, groups.size());
        assertEquals(Arrays.asList(11L, 12L), groups.get(0).getItems());
        assertEquals(1, EffectStorage.getInstance().getEffect(12L).getUseStatus());

        EffectInfo updated = waitFor(11L, info -> info.getUnzipUrl() != null && !info.getUnzipUrl().isEmpty());
        assertEquals(2, updated.getVersion());
        // the update stores the new version's zip address and fetches that zip
        assertEquals("e11.zip", updated.getZip());
        assertTrue(new File(updated.getUnzipUrl(), "content.json").isFile());
    }

    @Test
    public void badJumpUrlIdIsReportedAndDoesNotBlockLaterUpdates() throws Exception {
        // a new user's list carries a jump url whose group id is not a number
        JSONObject data = new JSONObject().put("url_prefix", server.url("/zip/")).put("version", 7)
                .put("channel_jump_url", "faceu://main?group_id=hot")
                .put("firsts", new JSONArray()).put("resources", new JSONArray());
        server.answer("/faceu/v3/stickers", 200, "application/json",
                new JSONObject().put("ret", 0).put("data", data).toString());
        final java.util.concurrent.LinkedBlockingQueue<Integer> errors = new java.util.concurrent.LinkedBlockingQueue<>();
        EffectUpdateExecutor executor = new EffectUpdateExecutor();
        executor.setListener(new EffectUpdateExecutor.UpdateListener() {
            @Override
            public void onSuccess(EffectConfigData serverData) {
            }

            @Override
            public void onFail(int error) {
                errors.add(error);
            }
        });
        executor.updateIfStale(0);
        assertEquals(Integer.valueOf(1002), errors.poll(20, TimeUnit.SECONDS));
        // the next update is sent, not refused as already running (1004)
        executor.updateIfStale(0);
        assertEquals(Integer.valueOf(1002), errors.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void failedDownloadOrBadZipCountsAFailure() throws Exception {
        server.answer("/zip/bad.zip", 200, "application/zip", "not a zip".getBytes("UTF-8"));
        for (long id : new long[]{21L, 22L}) {
            EffectInfo info = new EffectInfo();
            info.setEffectId(id);
            info.setVersion(1);
            info.setZipRelUrl(id == 21L ? "missing.zip" : "bad.zip");
            info.setUpdateFailTime(6);
            EffectStorage.getInstance().saveEffect(info);
        }

        EffectSilentDownloader downloader = new EffectSilentDownloader(server.url("/zip/"), EffectStorage.getInstance());
        downloader.downloadSilently(Collections.singletonList(EffectStorage.getInstance().getEffect(21L)), false);
        downloader.downloadSilently(Collections.singletonList(EffectStorage.getInstance().getEffect(22L)), false);

        for (long id : new long[]{21L, 22L}) {
            EffectInfo failed = waitFor(id, info -> info.getUpdateFailTime() == 7);
            assertEquals(1, failed.getIsAutoUpdate());
            assertEquals(0, failed.getDownloadStatus());
        }
    }
}
