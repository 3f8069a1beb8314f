package com.ss.android.eyeu.common.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.soloader.SoLoader;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.notification.NotificationHelper;
import com.ss.android.eyeu.schema.SchemaActivity;
import com.ss.baselibrary.retrofitMode.mode.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * A push that the push SDK hands on as the com.ss.android.message intent: the older app's
 * MessageHandler shows it through NotificationHelper, opening its link in SchemaActivity. Logged
 * out, the push is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class SchemaPushTest {

    private NotificationManager notifications;

    @BeforeClass
    public static void nativeLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    /** NotificationHelper keeps the first Application it was given: this test's app is that one. */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field first = NotificationHelper.class.getDeclaredField("application");
        first.setAccessible(true);
        first.set(NotificationHelper.getInstance(), null);
        NotificationHelper.getInstance().init(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        ((UserAccountStore) UserAccountStore.getInstance()).clearLogin();
    }

    private static void push(String json) {
        Intent intent = new Intent("com.ss.android.message").putExtra("message_data", json)
                .setClass(RuntimeEnvironment.getApplication(), MessageHandler.class);
        Robolectric.buildService(MessageHandler.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aPushShowsItsNotification() {
        Profile me = new Profile();
        me.user_id = 42;
        me.token = "t-42";
        ((UserAccountStore) UserAccountStore.getInstance()).saveProfile(me);
        push("{\"id\":9,\"text\":\"Ann sent you a story\",\"open_url\":\"snssdk1138://chat?uid=7\"}");
        assertEquals(1, shadowOf(notifications).size());
        Notification n = shadowOf(notifications).getNotification(9);
        assertEquals("Ann sent you a story", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SchemaActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("snssdk1138://chat?uid=7", open.getData().toString());
    }

    @Test
    public void loggedOutThePushIsDropped() {
        push("{\"id\":9,\"text\":\"Ann sent you a story\",\"open_url\":\"snssdk1138://chat?uid=7\"}");
        assertEquals(0, shadowOf(notifications).size());
    }
}
