package com.ss.android.eyeu.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.soloader.SoLoader;
import com.ss.android.eyeu.chat.SSChatActivity;
import com.ss.android.eyeu.common.main.EyeUApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A snssdk1138://chat deeplink: Android hands it to SchemaActivity (its manifest filter), which
 * opens the chat with the link's uid and closes. A chat link without a uid opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class ChatDeeplinkTest {

    @BeforeClass
    public static void nativeLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    private static SchemaActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SchemaActivity.class.getName(), target.activityInfo.name);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(SchemaActivity.class, view).create().get();
    }

    @Test
    public void aChatLinkOpensTheChatWithThatUser() {
        SchemaActivity schema = open("snssdk1138://chat?uid=7");
        Intent chat = shadowOf(schema).getNextStartedActivity();
        assertEquals(SSChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("7", chat.getStringExtra("e_uid"));
        assertTrue(schema.isFinishing());
    }

    @Test
    public void aChatLinkWithoutAUidOpensNothing() {
        SchemaActivity schema = open("snssdk1138://chat");
        assertNull(shadowOf(schema).getNextStartedActivity());
        assertTrue(schema.isFinishing());
    }
}
