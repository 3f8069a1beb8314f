package com.ss.android.eyeu.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lm.components.localserver.ContactsServer;
import com.lm.components.localserver.LocalServer;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.api.AccountApiTest;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.widget.SuggestFriendsLayout;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.ss.baselibrary.retrofitMode.mode.contact.GetFriendsResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.concurrent.Callable;

import static com.ss.android.eyeu.contacts.ContactsTest.await;
import static com.ss.android.eyeu.contacts.ContactsTest.find;
import static com.ss.android.eyeu.contacts.ContactsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older app's suggested friends widget (nothing in the tree hosts it: here a plain activity
 * does), fed with the users that the contacts stand-in backend recommends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SuggestFriendsTest {

    private LocalServer host;
    private ContactsServer contacts;
    private Activity activity;
    private SuggestFriendsLayout layout;

    @Before
    public void setUp() throws Exception {
        com.facebook.soloader.SoLoader.setInTestMode();
        RuntimeEnvironment.getApplication();
        host = AccountApiTest.accountHost();
        contacts = ContactsServer.on(host);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new SuggestFriendsLayout(activity);
        activity.setContentView(layout);
    }

    /** Shows what the server recommends, as a host would. */
    private void load() throws Exception {
        GetFriendsResponse answer = ApiFactory.create(ContactsApi.class)
                .getContactsList(ContactsApi.CONTACT_FROM_ALL).execute().body().data;
        layout.setRecommendations(answer.recommends, answer.recommends.size());
    }

    /** The row that shows the user's name. */
    private View row(String name) {
        return (View) find(layout, name).getParent().getParent();
    }

    private static Callable<Boolean> hint(final View row, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(row).contains(text);
            }
        };
    }

    @Test
    public void suggestedUsersAreListedAndAddedOrIgnoredFromTheirRows() throws Exception {
        contacts.add(401, "Ann", "13900000401", 2).recommended = true;
        contacts.add(402, "Ben", "13900000402", 2).recommended = true;
        load();
        List<String> shown = texts(layout);
        assertTrue(shown.toString(), shown.contains("Ann") && shown.contains("Ben"));
        assertEquals(View.GONE, layout.findViewById(R.id.add_more).getVisibility());

        View ann = row("Ann");
        ann.findViewById(R.id.add).performClick();
        await(hint(ann, "已添加"));
        assertEquals(View.GONE, ann.findViewById(R.id.ignore).getVisibility());
        assertEquals(ContactsServer.SOURCE_RECOMMEND, contacts.user(401).askedWithSource);
        assertTrue(AccountApiTest.lastBody(host, "/eyeu/friend/add_request/").contains("from_recommend=1"));

        View ben = row("Ben");
        ben.findViewById(R.id.ignore).performClick();
        await(hint(ben, "已忽略"));
        assertTrue(!contacts.user(402).recommended);
    }

    @Test
    public void anAddTheServerRefusesKeepsTheRowsButtons() throws Exception {
        contacts.add(411, "Dee", "13900000411", 2).recommended = true;
        load();
        // the user became a friend elsewhere since the list loaded
        contacts.user(411).friendState = 1;
        final View dee = row("Dee");
        dee.findViewById(R.id.add).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String body = AccountApiTest.lastBody(host, "/eyeu/friend/add_request/");
                return body != null && body.contains("friend_user_id=411");
            }
        });
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, dee.findViewById(R.id.add).getVisibility());
        assertEquals(View.VISIBLE, dee.findViewById(R.id.ignore).getVisibility());
        assertTrue(!texts(dee).contains("已添加"));
    }

    @Test
    public void withNoSuggestionsTheFooterAsksForContactsOrOpensTheInvites() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        load();
        assertTrue(texts(layout).contains("添加好友"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        load();
        layout.findViewById(R.id.add_more).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FriendsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FriendsActivity.TYPE_INVITE, next.getIntExtra("type", 0));
    }
}
