package com.ss.android.eyeu.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.frameworks.baselib.network.http.retrofit.DefaultHttpExecutor;
import com.lm.components.localserver.LocalServer;
import com.ss.baselibrary.BaseUrlConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Logging in with a code: AccountApi sends the code to the phone and logs in with it, against a local
 * server that the host setting (BaseUrlConfig.apiHost) points the account URLs at. A captcha error
 * comes back with its captcha.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountApiTest {

    private static LocalServer host;
    private LocalServer server;

    /**
     * The account URLs are built once, when ApiUrls loads, so every test of the account host shares
     * one server that the host setting points at before that.
     */
    public static synchronized LocalServer accountHost() throws java.io.IOException {
        if (host == null) {
            host = LocalServer.start();
            BaseUrlConfig.apiHost = host.url("").replaceAll("/$", "");
        }
        return host;
    }

    /**
     * Waits until the calls the app has made are answered and their answers handed to the main
     * thread, which then runs them: each call's background thread posts its answer before it is free.
     */
    public static void awaitCallsAnswered() throws InterruptedException {
        ThreadPoolExecutor calls = ReflectionHelpers.getStaticField(DefaultHttpExecutor.class, "POOL");
        for (int i = 0; i < 2000 && calls.getActiveCount() > 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, calls.getActiveCount());
        ShadowLooper.idleMainLooper();
    }

    /** The body of the last request for path. */
    public static String lastBody(LocalServer server, String path) {
        String body = null;
        for (LocalServer.Recorded r : server.requests()) {
            if (r.path.equals(path)) {
                body = r.bodyText();
            }
        }
        return body;
    }

    @Before
    public void setUp() throws Exception {
        server = accountHost();
    }

    private static class Result<T> extends ResponseCallback<T> {
        volatile boolean done;
        T data;
        int code;
        Object extra;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(int code, String msg, Object extra) {
            this.code = code;
            this.extra = extra;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(done);
            return this;
        }
    }

    @Test
    public void logsInWithTheCodeSentToThePhone() throws Exception {
        AccountApi api = new AccountApi(RuntimeEnvironment.getApplication());
        server.answer("/user/mobile/send_code/v2/", 200, "application/json", "{\"message\":\"success\",\"data\":{}}");
        Result<Void> sent = new Result<Void>();
        api.sendCode("+8613912345678", null, 24, false, sent);
        sent.await();
        assertTrue(lastBody(server, "/user/mobile/send_code/v2/").contains("mobile=13912345678"));

        server.answer("/user/mobile/quick_login/", 200, "application/json",
                "{\"message\":\"error\",\"data\":{\"error_code\":1101,\"description\":\"captcha\",\"captcha\":\"Y2FwdGNoYQ==\"}}");
        Result<ApiData> refused = new Result<ApiData>();
        api.quickLogin("13912345678", "1234", null, refused);
        refused.await();
        assertTrue(AccountApi.isCaptchaError(refused.code));
        assertTrue(((AccountResponse.ErrorInfo) refused.extra).hasCaptcha());

        server.answer("/user/mobile/quick_login/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"session_key\":\"s-1\",\"user_info_source\":\"mobile\",\"password_status\":1}}");
        Result<ApiData> login = new Result<ApiData>();
        api.quickLogin("13912345678", "1234", "Y2FwdGNoYQ==", login);
        login.await();
        assertEquals("s-1", login.data.sessionKey);
        assertEquals(1, login.data.passwordStatus);
        assertTrue(lastBody(server, "/user/mobile/quick_login/").contains("captcha=Y2FwdGNoYQ"));
    }
}
