package com.ss.android.chat.expression;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.lm.components.localserver.LocalServer;
import com.ss.android.chat.ChatSdk;
import com.ss.baselibrary.BaseUrlConfig;
import com.ss.baselibrary.network.RetrofitManager;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The expression sync: words from the server go into the cache (iexpress.db), on the server's timing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressLoaderTest {

    private static final String PATH = "/eyeu/expression/list/";
    private LocalServer server;
    private String savedHost;

    @Before
    public void setUp() throws Exception {
        ChatSdk.init(RuntimeEnvironment.getApplication());
        RetrofitManager.setGson(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create());
        server = LocalServer.start();
        savedHost = BaseUrlConfig.apiHost;
    }

    @After
    public void tearDown() {
        BaseUrlConfig.apiHost = savedHost;
        server.close();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void failedSyncIsRetriedThenWordsAreCachedUntilTheDelayPasses() throws Exception {
        // the first sync finds no server: no timing is kept, so the next one is due at once
        LocalServer gone = LocalServer.start();
        BaseUrlConfig.apiHost = gone.url("");
        gone.close();
        ExpressLoader.sync();
        Thread.sleep(500);

        BaseUrlConfig.apiHost = server.url("");
        server.answer(PATH, 200, "application/json", "{\"message\":\"success\",\"data\":{\"cursor\":5,\"delay_time\":300,"
                + "\"words\":[{\"name\":\"wow\",\"images\":[{\"url\":\"http://img.example/wow.gif\",\"width\":64,\"height\":48}]}]}}");
        ExpressLoader.sync();
        waitFor(() -> server.requests().size() == 1);

        final List<IExpressBean> loaded = new ArrayList<>();
        waitFor(() -> {
            ExpressLoader.loadExpressAsync("wow", (key, images) -> loaded.addAll(images));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !loaded.isEmpty();
        });
        assertEquals("http://img.example/wow.gif", loaded.get(0).url);
        assertEquals(64, loaded.get(0).width);

        // the server asked for 300 s between syncs (kept once the words are stored): another sync now sends nothing
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("chat_config", Context.MODE_PRIVATE);
        waitFor(() -> prefs.getLong("iexpress_sync_time", 0) > 0);
        ExpressLoader.sync();
        Thread.sleep(500);
        assertEquals(1, server.requests().size());
    }
}
