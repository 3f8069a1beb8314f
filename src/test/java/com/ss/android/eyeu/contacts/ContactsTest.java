package com.ss.android.eyeu.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lm.components.localserver.ContactsServer;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.contacts.sendTo.SendActivity;
import com.lm.components.localserver.LocalServer;
import com.ss.android.eyeu.account.api.AccountApiTest;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.baselibrary.retrofitMode.mode.Profile;
import com.ss.eyeu.share.core.SocializeMedia;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRecommend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

        FriendsActivity activity = openFriends("Bob");
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("好友请求", "Cat", "我的好友", "Amy", "Bob")));
        assertTrue(shown.indexOf("Cat") < shown.indexOf("Amy"));
        assertTrue(!shown.contains("Dan"));
    }

    @Test
    public void aRequestShownWhereAnAcceptedOneWasHasBothButtons() throws Exception {
        contacts.add(381, "Pam", "13900000381", 2).requestsMe = true;
        contacts.add(382, "Quin", "13900000382", 2).requestsMe = true;
        FriendsActivity friends = openFriends("Quin");
        tap(friends.getWindow().getDecorView(), "接受");
        await(shows(friends, "已接受", true));
        // the contacts load again as the polling loads them: Pam is a friend now, Quin takes her row
        com.ss.android.eyeu.common.FriendManager.getInstance().loadContacts(1, null);
        await(shows(friends, "已接受", false));
        List<String> shown = texts(friends);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Quin", "接受", "忽略")));
        assertTrue(find(friends.getWindow().getDecorView(), "接受").isEnabled());
    }

    @Test
    public void aFriendsScreenClosedBeforeTheListComesAsksForNoPermission() throws Exception {
        final CountDownLatch closed = new CountDownLatch(1);
        host.respond("/eyeu/friend/get_friends/", new LocalServer.Responder() {
            @Override
            public String respond(LocalServer.Recorded request) {
                try {
                    closed.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "{\"message\":\"success\",\"data\":{\"friends\":[],\"requests\":[],\"recommends\":[]}}";
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<FriendsActivity> controller = Robolectric.buildActivity(FriendsActivity.class,
                new Intent(app, FriendsActivity.class)).setup();
        controller.pause().stop().destroy();
        closed.countDown();
        awaitAnswer("/eyeu/friend/get_friends/", "");
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void theBlackDialogShowsTheFriendAndItsButtonsAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EyeuFriends friend = new EyeuFriends();
        friend.name = "Oli";
        friend.account = "oli01";
        final boolean[] removed = {false};
        BlackDialog dialog = new BlackDialog(activity, friend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removed[0] = true;
            }
        }, null);
        dialog.show();
        assertTrue(texts(latestDialog()).containsAll(Arrays.asList("Oli", "oli01")));
        dialog.findViewById(R.id.black_remove).performClick();
        assertTrue(removed[0]);
    }

    @Test
    public void aFriendBlockedOnTheDetailPageIsInTheBlackListUntilUnblocked() throws Exception {
        contacts.add(311, "Eve", "13900000311", 1);
        contacts.add(312, "Fay", "13900000312", 1);
        Application app = RuntimeEnvironment.getApplication();
        FriendsActivity friends = openFriends("Eve");
        tap(friends.getWindow().getDecorView(), "Eve");
        tap(latestDialog(), "\u8bbe\u7f6e");
        ContactsDesActivity des = Robolectric.buildActivity(ContactsDesActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        tap(des.getWindow().getDecorView(), "\u52a0\u5165\u9ed1\u540d\u5355");
        tap(latestDialog(), app.getString(R.string.black_friend_btn));
        await(shows(friends, "Eve", false));
        assertEquals(3, contacts.user(311).friendState);
        assertTrue(des.isFinishing());
        assertTrue(texts(friends).contains("Fay"));

        // as the settings page opens it
        BlackActivity black = Robolectric.buildActivity(BlackActivity.class, new Intent(app, BlackActivity.class)).setup().get();
        await(shows(black, "Eve", true));
        // the stored list shows first; the server's list replaces it once it comes
        awaitAnswer("/eyeu/friend/get_blacklist/", "");
        assertTrue(!texts(black).contains("Fay"));
        tap(black.getWindow().getDecorView(), "Eve");
        tap(latestDialog(), "\u79fb\u9664\u9ed1\u540d\u5355");
        await(shows(black, "Eve", false));
        assertEquals(1, contacts.user(311).friendState);
    }

    @Test
    public void aBlockedFriendIsUnblockedFromTheDetailPage() throws Exception {
        contacts.add(361, "Ned", "13900000361", 1);
        Application app = RuntimeEnvironment.getApplication();
        FriendsActivity friends = openFriends("Ned");
        ContactsDesActivity des = Robolectric.buildActivity(ContactsDesActivity.class,
                ContactsDesActivity.createFriendIntent(app, com.ss.android.eyeu.common.FriendManager.getInstance().getFriend("361"))).setup().get();
        tap(des.getWindow().getDecorView(), "\u52a0\u5165\u9ed1\u540d\u5355");
        tap(latestDialog(), app.getString(R.string.black_friend_btn));
        await(shows(friends, "Ned", false));
        assertEquals(3, contacts.user(361).friendState);

        // the detail page opened again offers to unblock, and the server gets an unblock
        ContactsDesActivity again = Robolectric.buildActivity(ContactsDesActivity.class,
                ContactsDesActivity.createFriendIntent(app, com.ss.android.eyeu.common.FriendManager.getInstance().getFriend("361"))).setup().get();
        tap(again.getWindow().getDecorView(), "\u79fb\u9664\u9ed1\u540d\u5355");
        tap(latestDialog(), app.getString(R.string.black_friend_btn));
        awaitAnswer("/eyeu/friend/action/", "friend_user_id=361&action=unblock");
        assertEquals(1, contacts.user(361).friendState);
    }

    @Test
    public void aBlockTheServerRefusesLeavesTheFriend() throws Exception {
        contacts.add(321, "Gus", "13900000321", 1);
        Application app = RuntimeEnvironment.getApplication();
        FriendsActivity friends = openFriends("Gus");
        // the account is gone on the server since the list loaded
        contacts.remove(321);
        ContactsDesActivity des = Robolectric.buildActivity(ContactsDesActivity.class,
                ContactsDesActivity.createFriendIntent(app, com.ss.android.eyeu.common.FriendManager.getInstance().getFriend("321"))).setup().get();
        tap(des.getWindow().getDecorView(), "\u52a0\u5165\u9ed1\u540d\u5355");
        tap(latestDialog(), app.getString(R.string.black_friend_btn));
        awaitAnswer("/eyeu/friend/action/", "friend_user_id=321");
        assertTrue(!des.isFinishing());
        assertTrue(texts(friends).contains("Gus"));
        assertEquals(1, com.ss.android.eyeu.common.FriendManager.getInstance().getFriend("321").friend_state);
    }

    @Test
    public void aUserFoundBySearchIsAskedToBeAFriend() throws Exception {
        contacts.add(331, "Hal", "13900000331", 2);
        contacts.add(332, "Ida", "13900000332", 1);
        Application app = RuntimeEnvironment.getApplication();
        FriendsActivity friends = openFriends("Ida");
        ((EditText) friends.findViewById(R.id.et_search)).setText("13900000331");
        tap(friends.getWindow().getDecorView(), app.getString(R.string.contacts_item_search, "13900000331"));
        await(shows(friends, "Hal", true));
        tap(friends.getWindow().getDecorView(), "\u6dfb\u52a0");
        await(shows(friends, "\u5df2\u6dfb\u52a0", true));
        assertEquals(ContactsServer.SOURCE_SEARCH, contacts.user(331).askedWithSource);

        // a search that is no phone number is refused: the spinner goes, the local matches stay
        ((EditText) friends.findViewById(R.id.et_search)).setText("Ida");
        tap(friends.getWindow().getDecorView(), app.getString(R.string.contacts_item_search, "Ida"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertTrue(texts(friends).contains("Ida"));
    }

    @Test
    public void aRecommendedUserIsAddedFromTheAddPage() throws Exception {
        contacts.add(341, "Jon", "13900000341", 2);
        Application app = RuntimeEnvironment.getApplication();
        // a shared card in a chat opens the detail page with the recommended user, which hands on
        // to the add page for a user who is no friend yet
        final ContactsAddActivity add = openAddPage(recommend(341, "Jon"));
        tap(add.getWindow().getDecorView(), "\u6dfb\u52a0\u597d\u53cb");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !add.findViewById(R.id.add_action).isEnabled();
            }
        });
        assertEquals(ContactsServer.SOURCE_SEARCH, contacts.user(341).askedWithSource);

        // the server refuses a user it does not know: the page says so and the button stays
        final ContactsAddActivity unknown = openAddPage(recommend(349, "Kim"));
        tap(unknown.getWindow().getDecorView(), "\u6dfb\u52a0\u597d\u53cb");
        awaitAnswer("/eyeu/friend/add_request/", "friend_user_id=349");
        assertTrue(unknown.findViewById(R.id.add_action).isEnabled());
    }

    private EyeuFriendsRecommend recommend(long userId, String name) {
        EyeuFriendsRecommend recommend = new EyeuFriendsRecommend();
        recommend.image_url = host.url("/eyeu/avatar/" + userId);
        recommend.user_id = userId;
        recommend.name = name;
        recommend.source = ContactsServer.SOURCE_SEARCH;
        return recommend;
    }

    private static ContactsAddActivity openAddPage(EyeuFriendsRecommend recommend) {
        Application app = RuntimeEnvironment.getApplication();
        ContactsDesActivity des = Robolectric.buildActivity(ContactsDesActivity.class,
                ContactsDesActivity.createRecommendIntent(app, recommend)).setup().get();
        assertTrue(des.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsAddActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ContactsAddActivity.class, next).setup().get();
    }

    @Test
    public void aPictureIsHandedToTheChosenFriend() throws Exception {
        contacts.add(351, "Lea", "13900000351", 1);
        contacts.add(352, "Max", "13900000352", 1);
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "edited.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        out.close();
        Uri uri = Uri.fromFile(picture);
        // as the picture editor hands on its picture
        SendActivity send = Robolectric.buildActivity(SendActivity.class,
                SendActivity.mediaShareIntent(app, 1, uri, uri, null)).setup().get();
        tap(send.getWindow().getDecorView(), "\u6211\u7684\u597d\u53cb");
        await(shows(send, "Max", true));
        tap(send.getWindow().getDecorView(), "Max");
        send.findViewById(R.id.contacts_send).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("send_type", 0));
        assertTrue(Arrays.equals(new long[]{352}, next.getLongArrayExtra("send_list_userid")));
        assertEquals(uri, next.getParcelableExtra("edited_file_uri_key"));
        assertEquals(1, next.getIntExtra("meida_type_key", 0));
        assertEquals(0, next.getIntExtra("select_tab", -1));

        // the user comes back to the page and sends once more
        send.findViewById(R.id.contacts_send).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Arrays.equals(new long[]{352}, next.getLongArrayExtra("send_list_userid")));

        // with no picture the page closes
        SendActivity empty = Robolectric.buildActivity(SendActivity.class,
                SendActivity.mediaShareIntent(app, 1, null, null, null)).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aPictureSharedToAPlatformGoesAsAContentUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "shared.jpg");
        new FileOutputStream(picture).close();
        Uri uri = Uri.fromFile(picture);
        SendActivity send = Robolectric.buildActivity(SendActivity.class,
                SendActivity.mediaShareIntent(app, 1, uri, uri, null)).setup().get();
        send.share(SocializeMedia.WEIXIN);

        Uri stream = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.ss.android.eyeu.provider", stream.getAuthority());
    }

    /** Taps the text's row: the nearest view around the text that takes clicks. */
    static void tap(View root, String text) {
        // ButterKnife's click listeners take the next click once the main looper has run
        ShadowLooper.idleMainLooper();
        View view = find(root, text);
        assertTrue("no " + text + " in " + texts(root), view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static Callable<Boolean> shows(final Activity activity, final String text, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity).contains(text) == shown;
            }
        };
    }

    private FriendsActivity openFriends(String shown) throws Exception {
        // as SessionFragment opens it
        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class)).setup().get();
        await(shows(activity, shown, true));
        return activity;
    }

    /** Waits for the request to path whose body holds the text, then lets its answer arrive. */
    private void awaitAnswer(final String path, final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (LocalServer.Recorded request : host.requests()) {
                    if (request.path.equals(path) && request.bodyText().contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
        AccountApiTest.awaitCallsAnswered();
    }

    /** Waits up to 20 s for the condition, letting the main looper run the answers. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000; i++) {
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
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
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
