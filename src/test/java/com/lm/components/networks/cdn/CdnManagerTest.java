package com.lm.components.networks.cdn;

import android.os.Looper;
import android.util.Base64;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lm.components.localserver.LocalServer;
import com.lm.share.upload.UploadTokenRequest;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.ZoneInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CdnManagerTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** An upload token as the token request hands it out: access key, sign, encoded policy. */
    private static String token(String bucket) {
        String policy = "{\"scope\":\"" + bucket + "\",\"deadline\":4102444800}";
        String encoded = Base64.encodeToString(policy.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
        return "testAccessKey:testSign=:" + encoded;
    }

    /**
     * The Qiniu SDK looks up the upload host of a bucket from its zone server; here the answer of
     * that lookup is the local server.
     */
    @SuppressWarnings("unchecked")
    private void zoneAnswersLocalServer(String token) throws Exception {
        Class<?> indexClass = Class.forName("com.qiniu.android.common.AutoZone$ZoneIndex");
        Method fromToken = indexClass.getDeclaredMethod("getFromToken", String.class);
        fromToken.setAccessible(true);
        Object index = fromToken.invoke(null, token);
        Field zones = AutoZone.class.getDeclaredField("zones");
        zones.setAccessible(true);
        Map<String, Long> frozen = new HashMap<>();
        String host = server.host();
        frozen.put(host, 0L);
        ((Map<Object, ZoneInfo>) zones.get(AutoZone.autoZone))
                .put(index, new ZoneInfo(86400, Collections.singletonList(host), frozen));
    }

    @Test
    public void uploadReachesServerWithToken() throws Exception {
        String token = token("faceu-log");
        zoneAnswersLocalServer(token);
        server.answer("/faceu/v3/guest/uploadtoken", 200, "application/json", "{\"ret\":0,\"data\":"
                + "{\"filename\":\"log/123.zip\",\"qiniutoken\":\"" + token + "\",\"url\":\"https://cdn.example/1\"}}");
        server.answer("/", 200, "application/json", "{\"key\":\"log/123.zip\",\"hash\":\"Fh1\"}")
                .header("/", "X-Reqid", "local-1");
        // the token as the start's network set-up fetches it from the "upload" host
        AppStartTest.startApp();
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("upload", server.url("")));
        final String[] handed = new String[2];
        final CountDownLatch tokenDone = new CountDownLatch(1);
        new UploadTokenRequest(new UploadTokenRequest.TokenCallback() {
            @Override
            public void onTokenReceived(String file, String t, String url) {
                handed[0] = file;
                handed[1] = t;
                tokenDone.countDown();
            }
        }).requestUploadToken(new org.json.JSONObject());
        assertTrue(tokenDone.await(20, TimeUnit.SECONDS));
        File file = Files.createTempFile("upload", ".zip").toFile();
        Files.write(file.toPath(), "zipped log bytes".getBytes(StandardCharsets.UTF_8));

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> result = new AtomicReference<>();
        CdnManager.getInstance().upload(0, file.getAbsolutePath(), handed[0], handed[1], null,
                new CdnUploadCallback() {
                    @Override
                    public void onSuccess(String key) {
                        result.set("success:" + key);
                        done.countDown();
                    }

                    @Override
                    public void onFailure(String key) {
                        result.set("failure:" + key);
                        done.countDown();
                    }

                    @Override
                    public void onCancel(String key) {
                        result.set("cancel:" + key);
                        done.countDown();
                    }
                }, null);

        // the SDK answers on the main thread
        for (int i = 0; i < 600 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
        assertEquals("success:log/123.zip", result.get());
        LocalServer.Recorded req = server.requests().get(1);
        assertEquals("POST", req.method);
        String body = req.bodyText();
        assertTrue(body.contains(token));
        assertTrue(body.contains("log/123.zip"));
        assertTrue(body.contains("zipped log bytes"));
    }
}
