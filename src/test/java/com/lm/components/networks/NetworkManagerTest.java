package com.lm.components.networks;

import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lm.components.localserver.LocalServer;
import com.lm.components.network.ttnet.NetworkRequestUtils;
import com.lm.components.network.ttnet.util.SignUtil;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.share.upload.UploadTokenRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The upload-token request goes out through NetworkManager as NetModuleInit set it up at start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetworkManagerTest {

    private LocalServer server;
    private final String[] got = new String[3];
    private final CountDownLatch done = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Starts the app, points the "upload" hosts at the local server as the remote settings would, asks for a token. */
    private void requestToken() throws Exception {
        AppStartTest.startApp();
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("upload", server.url("")));
        new UploadTokenRequest(new UploadTokenRequest.TokenCallback() {
            @Override
            public void onTokenReceived(String file, String token, String url) {
                got[0] = file;
                got[1] = token;
                got[2] = url;
                done.countDown();
            }
        }).requestUploadToken(new JSONObject().put("filetype", "mp4"));
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void jsonRequestReachesServerAndAnswerReachesListener() throws Exception {
        server.answer("/faceu/v3/guest/uploadtoken", 200, "application/json",
                "{\"ret\":0,\"data\":{\"filename\":\"v1.mp4\",\"qiniutoken\":\"tk\",\"url\":\"https://cdn.example/v1\"}}");

        requestToken();

        assertEquals("v1.mp4", got[0]);
        assertEquals("tk", got[1]);
        LocalServer.Recorded req = server.requests().get(0);
        assertEquals("POST", req.method);
        assertEquals("mp4", new JSONObject(req.bodyText()).getString("filetype"));
        // the signed headers of the TTNet header interceptor, with the ids the start registered
        assertEquals(AppLogInfoService.getInstance().getServerDeviceId(), req.header("HDR-TDID"));
        assertEquals(SignUtil.sign(req.header("pf"), req.header("vr"), req.header("HDR-Device-Time"),
                req.header("HDR-TDID"), req.header("HDR-TIID"), req.header("ssid")), req.header("HDR-Sign"));
        assertEquals("1", req.header("HDR-Sign-Ver"));
        // the app's network monitor reported the request, with the bandwidth measured from the requests
        boolean measured = false;
        for (JSONObject report : MonitorUtils.getReports()) {
            measured |= report.optString("url").contains("/faceu/v3/guest/uploadtoken")
                    && report.getJSONObject("extra").getDouble("nt_band_width") > 0;
        }
        assertTrue(measured);
    }

    @Test
    public void serverErrorReachesFailurePath() throws Exception {
        server.answer("/faceu/v3/guest/uploadtoken", 503, "application/json", "{\"ret\":-1,\"errmsg\":\"busy\"}");

        requestToken();

        assertNull(got[0]);
        assertNull(got[1]);
        assertEquals(1, server.requests().size());
        assertTrue(reported(503));
    }

    @Test
    public void failedConnectReachesMonitor() throws Exception {
        server.close();

        requestToken();

        assertNull(got[0]);
        // the report reached the app's monitor callback, whose IP may not be null
        assertTrue(reported(NetworkRequestUtils.STATUS_CONNECT));
    }

    /** Whether the app's network monitor reported a token request with this status. */
    private static boolean reported(int status) throws Exception {
        boolean found = false;
        for (JSONObject report : MonitorUtils.getReports()) {
            found |= report.optString("url").contains("/faceu/v3/guest/uploadtoken") && report.getInt("status") == status;
        }
        return found;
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
