package com.ss.android.eyeu.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ss.android.common.applog.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A push that the push SDK hands to the app's MessageHandler service: an alert push (alert_type 1)
 * shows a notification with its title and text and opens its URL; another push shows none. Each is
 * logged as "get_push".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageHandlerTest {

    private static void push(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageHandler.class)
                .putExtra("type", 1).putExtra("msg", json);
        Robolectric.buildService(MessageHandler.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void alertPushShowsANotificationAndOthersDoNot() {
        AppLog.clearEvents();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        push("{\"id\":7,\"alert_type\":0,\"title\":\"Quiet\",\"text\":\"none\"}");
        assertEquals(0, shadowOf(nm).size());

        push("{\"id\":8,\"alert_type\":1,\"title\":\"Hello\",\"text\":\"A new story\",\"open_url\":\"snssdk1138://chat\"}");
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(8);
        assertEquals("Hello", shadowOf(n).getContentTitle().toString());
        assertEquals("A new story", shadowOf(n).getContentText().toString());
        assertEquals("snssdk1138://chat", shadowOf(n.contentIntent).getSavedIntent().getData().toString());
        assertEquals(2, AppLog.getEvents().size());
    }
}
