package com.ss.android.eyeu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.notification.ToolbarService;
import com.ss.baselibrary.retrofitMode.mode.Profile;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The notification-bar shortcuts switch: turning it on starts ToolbarService, which shows its
 * shortcut notification in the foreground; turning it off starts the service again, which then
 * takes the notification down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class NotificationShortcutsTest {

    @BeforeClass
    public static void nativeLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    @After
    public void tearDown() {
        AppInfoHelper.getInstance().setNotificationBarOn(false);
        ((UserAccountStore) UserAccountStore.getInstance()).clearLogin();
    }

    @Test
    public void theSwitchStartsAndStopsTheShortcutNotification() {
        Profile me = new Profile();
        me.user_id = 42;
        me.token = "t-42";
        ((UserAccountStore) UserAccountStore.getInstance()).saveProfile(me);
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationSettingsActivity.class)).setup().get();
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.bar_title)).getText().toString());
        Switch shortcuts = settings.findViewById(R.id.shortcut_switch);
        assertFalse(shortcuts.isChecked());
        assertNull(shadowOf(settings).getNextStartedService());

        shortcuts.performClick();
        assertTrue(AppInfoHelper.getInstance().isNotificationBarOn());
        Intent start = shadowOf(settings).getNextStartedService();
        assertEquals(ToolbarService.class.getName(), start.getComponent().getClassName());
        ToolbarService toolbar = Robolectric.buildService(ToolbarService.class, start).create().get();
        assertEquals(Service.START_STICKY, toolbar.onStartCommand(start, 0, 1));
        Notification shown = shadowOf(toolbar).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals(R.layout.notification_toolbar, shown.contentView.getLayoutId());
        assertFalse(shadowOf(toolbar).isForegroundStopped());

        shortcuts.performClick();
        assertFalse(AppInfoHelper.getInstance().isNotificationBarOn());
        Intent again = shadowOf(settings).getNextStartedService();
        assertEquals(Service.START_NOT_STICKY, toolbar.onStartCommand(again, 0, 3));
        assertTrue(shadowOf(toolbar).isForegroundStopped());
        assertTrue(shadowOf(toolbar).getNotificationShouldRemoved());
    }
}
