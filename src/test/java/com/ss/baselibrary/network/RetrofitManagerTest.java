package com.ss.baselibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.lm.components.localserver.LocalServer;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.network.retrofit.ResponseMessageListener;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.ss.baselibrary.retrofitMode.api.LoginApi;
import com.ss.baselibrary.retrofitMode.mode.Profile;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The older app's API calls: a service interface from RetrofitManager, sent to a local server,
 * its answer read by ResponseCallback (data on success; an error's dialog handed to the app's
 * listener, as BaseApplication2 registers it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RetrofitManagerTest {

    private LocalServer server;
    private final List<ResponseMessage> dispatched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        RetrofitManager.setGson(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create());
        RetrofitManager.setInterceptor(new ResponseMessageListener() {
            @Override
            public void handle(ResponseMessage message) {
                dispatched.add(message);
            }
        });
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void waitFor(Object[] slot) throws InterruptedException {
        for (int i = 0; i < 500 && slot[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void successHandsTheDataOnAndSendsQueryAndForm() throws Exception {
        server.answer("/eyeu/account/login_notify/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"user_id\":42,\"name\":\"Ann\",\"image_url\":\"http://x/a.png\"}}");
        final Object[] got = {null};
        RetrofitManager.getRetrofit(server.url("")).create(LoginApi.class).loginNotify("{\"a\":1}")
                .enqueue(new ResponseCallback<Profile>() {
                    @Override
                    public void onSuccess(Profile data) {
                        got[0] = data;
                    }
                });
        waitFor(got);
        Profile profile = (Profile) got[0];
        assertNotNull(profile);
        assertEquals(42L, profile.user_id);
        assertEquals("http://x/a.png", profile.image_url);
        LocalServer.Recorded request = server.requests().get(0);
        assertEquals("GET", request.method);

        server.answer("/eyeu/friend/add_request/", 200, "application/json", "{\"message\":\"success\"}");
        ContactsApi contacts = RetrofitManager.getRetrofit(server.url("")).create(ContactsApi.class);
        assertNull(contacts.addFriend(7L, 3).execute().body().data);
        LocalServer.Recorded post = server.requests().get(1);
        assertEquals("POST", post.method);
        assertEquals("friend_user_id=7&source=3", post.bodyText());
    }

    @Test
    public void errorWithDialogReachesTheCallerAndTheAppListener() throws Exception {
        server.answer("/eyeu/account/logout_notify/", 200, "application/json",
                "{\"message\":\"error\",\"errcode\":2,\"dialog\":{\"title\":\"Logged out\",\"msg\":\"Log in again\"}}");
        final Object[] got = {null};
        RetrofitManager.getRetrofit(server.url("")).create(LoginApi.class).logoutNotify()
                .enqueue(new ResponseCallback<Void>() {
                    @Override
                    public void onMessage(ResponseMessage message) {
                        got[0] = message;
                    }
                });
        waitFor(got);
        ResponseMessage message = (ResponseMessage) got[0];
        assertEquals(2, message.errcode);
        assertEquals(1, message.type);
        assertEquals("Log in again", message.errmsg);
        assertEquals(1, dispatched.size());
        assertEquals("Logged out", dispatched.get(0).errtitle);
    }
}
