package com.ss.android.message;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lemon.faceu.AppStartTest;
import com.ss.android.pushmanager.AppInfo;
import com.ss.android.pushmanager.PushSettingsManager;
import com.ss.android.pushmanager.d;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scheduled start of NotifyService asks the check-notify server and hands the message it gets
 * on as the "com.ss.android.message" intent that the host's message handler reads. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NotifyServiceTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void scheduledCheckDispatchesTheServersMessage() throws Exception {
        AppStartTest.startApp();
        final Context context = RuntimeEnvironment.getApplication();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // services the app's start asked for
        }
        final AtomicReference<String> query = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/check_notify/", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"message\":\"success\",\"delay_time\":0,\"data\":{\"id\":1042,"
                    + "\"title\":\"New stickers\",\"text\":\"Ten new stickers are in\"}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        PushSettingsManager.getConfig().saveAll(context, Collections.singletonMap("check_notify_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/check_notify/"));
        new d().setAppInfo(new TestAppInfo(context));

        Intent start = NotifyIntents.buildScheduleIntent(context);
        Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);

        Intent dispatched = null;
        for (int i = 0; i < 200 && dispatched == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dispatched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("no message was dispatched", dispatched);
        assertEquals("allow_notify=0&leave_time=0", query.get());
        assertEquals("com.ss.android.message", dispatched.getAction());
        assertEquals(context.getPackageName(), dispatched.getPackage());
        JSONObject message = new JSONObject(new d().extractMessageData(dispatched));
        assertEquals("New stickers", message.getString("title"));
        assertEquals("Ten new stickers are in", message.getString("text"));

        // delay_time 0 sets the next check 30 minutes on.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long next = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue("next check in " + next, next > 29 * 60_000L && next <= 30 * 60_000L);
    }

    @Test
    public void serviceKeepsRunningWhileNotificationsAreOnThoughPushShutsOnStop() {
        AppStartTest.startApp();
        Context context = RuntimeEnvironment.getApplication();
        new d().setAppInfo(new TestAppInfo(context));
        Map<String, Object> settings = new HashMap<>();
        settings.put("shut_push_on_stop_service", 1);
        settings.put("notify_enable", "1233|true");
        PushSettingsManager.getConfig().saveAll(context, settings);

        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();

        assertFalse("the service stopped itself", shadowOf(service).isStoppedBySelf());
    }

    private static class TestAppInfo implements AppInfo {
        private final Context context;

        TestAppInfo(Context context) {
            this.context = context;
        }

        public int getAid() { return 1233; }
        public String getVersion() { return "5.2.1"; }
        public int getVersionCode() { return 5212; }
        public String getAppName() { return "eyeu"; }
        public String getDeviceId_2() { return "42"; }
        public String getTweakedChannel() { return "local"; }
        public Context getContext() { return context; }
        public String getUuid() { return "0"; }
    }
}
