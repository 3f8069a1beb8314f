package com.ss.android.eyeu.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lm.components.localserver.ContactsServer;
import com.lm.components.localserver.LocalServer;
import com.ss.android.eyeu.account.api.AccountApiTest;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.baselibrary.retrofitMode.mode.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older app's contacts screens, started from EyeUApplication as their callers start them,
 * against the contacts stand-in backend on the shared local API host (BaseUrlConfig.apiHost).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContactsTest {

    private LocalServer host;
    private ContactsServer contacts;

    @Before
    public void setUp() throws Exception {
        // the host has no native library folder for Fresco's loader, which the application starts
        com.facebook.soloader.SoLoader.setInTestMode();
        host = AccountApiTest.accountHost();
        contacts = ContactsServer.on(host);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // a user id saved as the login pages save it (no IM token: the IM channel is not used here)
        Profile profile = new Profile();
        profile.user_id = 7;
        profile.name = "Me";
        ((UserAccountStore) UserAccountStore.getInstance()).saveProfile(profile);
    }

    @After
    public void tearDown() {
        ((UserAccountStore) UserAccountStore.getInstance()).clearLogin();
    }

    @Test
    public void theFriendsListShowsTheFriendsTheServerReturns() throws Exception {
        contacts.add(301, "Amy", "13900000301", 1);
        contacts.add(302, "Bob", "13900000302", 1);
        contacts.add(303, "Cat", "13900000303", 2).requestsMe = true;
        contacts.add(304, "Dan", "13900000304", 2);

        final FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class)).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity).contains("Bob");
            }
        });
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("好友请求", "Cat", "我的好友", "Amy", "Bob")));
        assertTrue(shown.indexOf("Cat") < shown.indexOf("Amy"));
        assertTrue(!shown.contains("Dan"));
    }

    /** Waits up to 5 s for the condition, letting the main looper run the answers. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** The texts the screen shows, in order, after a layout pass. */
    static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
