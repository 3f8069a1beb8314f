package com.lm.components.networks;

import android.app.Application;
import android.content.Context;

import com.lm.components.localserver.LocalServer;
import com.lm.components.network.ttnet.HeaderBase;
import com.lm.components.network.ttnet.depend.applog.UmengReporter;
import com.lm.components.network.ttnet.depend.event.EventReporter;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.network.ttnet.depend.treadpool.ThreadPoolCallback;
import com.lm.components.network.ttnet.service.TTNetServiceImpl;
import com.lm.components.network.ttnet.util.SignUtil;
import com.lm.components.networks.http.HttpScene;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkManagerTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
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
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static class Listener implements HttpScene.SceneListener {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<JSONObject> ok = new AtomicReference<>();
        final AtomicReference<JSONObject> failed = new AtomicReference<>();

        @Override
        public void onSuccess2(HttpScene scene, JSONObject jsonObject) {
            ok.set(jsonObject);
            done.countDown();
        }

        @Override
        public void onFailure2(HttpScene scene, JSONObject jsonObject) {
            failed.set(jsonObject);
            done.countDown();
        }
    }

    private static HttpScene scene(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("effect_id", 42);
        params.put("lang", "zh");
        return new HttpScene(url, params, null);
    }

    @Test
    public void jsonRequestReachesServerAndAnswerReachesListener() throws Exception {
        server.answer("/faceu/v3/effects", 200, "application/json", "{\"ret\":0,\"data\":{\"count\":3}}");
        Listener listener = new Listener();

        NetworkManager.getInstance().sendRequest(scene(server.url("/faceu/v3/effects")), listener);

        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertNull(listener.failed.get());
        assertEquals(3, listener.ok.get().getJSONObject("data").getInt("count"));

        LocalServer.Recorded req = server.requests().get(0);
        assertEquals("POST", req.method);
        JSONObject sent = new JSONObject(req.bodyText());
        assertEquals(42, sent.getInt("effect_id"));
        // the signed headers of the TTNet header interceptor
        assertEquals("did-7", req.header("HDR-TDID"));
        assertEquals("iid-9", req.header("HDR-TIID"));
        String time = req.header("HDR-Device-Time");
        assertNotNull(time);
        assertEquals(SignUtil.sign("1", "5212", time, "did-7", "iid-9", "ssid-1"), req.header("HDR-Sign"));
        assertEquals("1", req.header("HDR-Sign-Ver"));
    }

    @Test
    public void serverErrorReachesFailurePath() throws Exception {
        server.answer("/faceu/v3/effects", 503, "application/json", "{\"ret\":-1,\"errmsg\":\"busy\"}");
        Listener listener = new Listener();

        NetworkManager.getInstance().sendRequest(scene(server.url("/faceu/v3/effects")), listener);

        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertNull(listener.ok.get());
        assertEquals("busy", listener.failed.get().getString("errmsg"));
    }

    @Test
    public void signChangesWithEveryField() {
        String base = SignUtil.sign("1", "5212", "100", "d", "i", "s");
        assertEquals(32, base.length());
        assertEquals(base, SignUtil.sign("1", "5212", "100", "d", "i", "s"));
        assertTrue(!base.equals(SignUtil.sign("1", "5212", "101", "d", "i", "s")));
        assertTrue(!base.equals(SignUtil.sign("1", "5212", "100", "i", "d", "s")));
    }
}
