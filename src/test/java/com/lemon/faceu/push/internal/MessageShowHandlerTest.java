package com.lemon.faceu.push.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.push.model.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message shown as a notification; tapping it opens NotifyActivity with the message's post-back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageShowHandlerTest {

    @Test
    public void showsTheMessageAsANotificationThatOpensNotifyActivity() {
        AppStartTest.startApp();
        Context context = RuntimeEnvironment.getApplication();
        PushMessage message = new PushMessage();
        message.id = 1042;
        message.passThrough = 1;
        message.extraStr = "{\"rid\":7}";
        message.notice.title = "New stickers";
        message.notice.content = "Ten new stickers are in";
        MessageShowHandler.show(context, message, 7, null, false);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification("app_notify", 1042);
        assertEquals("New stickers", shadowOf(shown).getContentTitle().toString());
        assertEquals("Ten new stickers are in", shadowOf(shown).getContentText().toString());

        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("{\"rid\":7}", open.getStringExtra("extra_str"));
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
        assertTrue(activity.isFinishing());
    }
}
