package com.ss.android.eyeu.contacts.SystemContact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lm.components.localserver.LocalServer;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.api.AccountApiTest;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuPhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The phone's contacts list: a letter header over the first contact of each letter, and the invite
 * button sends the invite to the API host and opens the SMS composer with the share text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsAdapterTest {

    private static EyeuPhoneContact contact(String name, String phone, String letter) {
        EyeuPhoneContact c = new EyeuPhoneContact();
        c.name = name;
        c.phone = phone;
        c.sortLetters = letter;
        return c;
    }

    @Test
    public void headersByLetterAndInviteBySmsAndApi() throws Exception {
        LocalServer server = AccountApiTest.accountHost();
        server.answer("/eyeu/friend/add_invite/", 200, "application/json", "{\"message\":\"success\",\"data\":{}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsAdapter adapter = new ContactsAdapter(activity, Arrays.asList(
                contact("Amy", "13900000001", "A"), contact("Ann", "13900000002", "A"),
                contact("Bob", "13900000003", "B")), "Join me");
        FrameLayout parent = new FrameLayout(activity);

        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.catalog).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.catalog).getVisibility());
        View bob = adapter.getView(2, null, parent);
        assertEquals("B", ((TextView) bob.findViewById(R.id.catalog)).getText().toString());
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.title)).getText().toString());

        bob.findViewById(R.id.list_action).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000003", sms.getData().toString());
        assertEquals("Join me", sms.getStringExtra("sms_body"));
        String body = null;
        for (int i = 0; i < 500 && body == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            body = AccountApiTest.lastBody(server, "/eyeu/friend/add_invite/");
        }
        assertTrue(body.contains("friend_phone=13900000003"));
    }
}
