package com.ss.android.eyeu;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lm.components.localserver.LocalServer;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.eyeu.account.api.AccountApiTest;
import com.ss.android.eyeu.chat.SessionFragment;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.common.viewpager.SViewPager;
import com.ss.android.eyeu.common.viewpager.indicator.ScrollIndicatorView;
import com.ss.android.eyeu.stories.StoriesFragment;
import com.ss.android.eyeu.video.VideoFragment;
import com.ss.android.eyeu.wschannel.FrontierConfig;
import com.ss.baselibrary.BaseUrlConfig;
import com.ss.baselibrary.retrofitMode.mode.Profile;

import com.facebook.soloader.SoLoader;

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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older app's main screen: a logged-in user goes from the welcome screen to MainActivity,
 * which opens on the video tab; tapping the other tabs turns the pager and tells the stories
 * script when its tab shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {

    private LocalServer server;
    private String apiHost;
    private String frontierUrl;

    /**
     * The backend and the IM channel answer on this machine; the host has no native library
     * folder for Fresco's loader to scan (see AppStartTest).
     */
    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        apiHost = BaseUrlConfig.apiHost;
        BaseUrlConfig.apiHost = server.url("").replaceAll("/$", "");
        frontierUrl = FrontierConfig.url;
        FrontierConfig.url = server.url("/ws").replace("http:", "ws:");
        SoLoader.setInTestMode();
        RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // the IM layer is one per process: the next test starts logged out
        com.ss.android.chat.sdk.im.ImManager.getInstance().onUserLogout();
        // the broadcasts that the screens listen to outlive the test: its screens close
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        BaseUrlConfig.apiHost = apiHost;
        FrontierConfig.url = frontierUrl;
        server.close();
    }

    /**
     * Logs in as the login screens do: the profile that the server answered is stored. The IM
     * layer keeps each account's message database open for the process, so this account is one
     * that the IM tests do not use.
     */
    public static void logIn() {
        Profile profile = new Profile();
        profile.user_id = 1001;
        profile.token = "token-1001";
        profile.name = "Ann";
        ((UserAccountStore) UserAccountStore.getInstance()).saveProfile(profile);
    }

    /** The welcome screen of a logged-in user hands on to the main screen, built from its intent. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** A screen that the test opens, closed after it. */
    public static <T extends ActivityController<?>> T opened(T screen) {
        screens.add(screen);
        return screen;
    }

    public static MainActivity openMainScreen() {
        return startMainScreen().get();
    }

    static ActivityController<MainActivity> startMainScreen() {
        logIn();
        WelcomeActivity welcome = opened(Robolectric.buildActivity(WelcomeActivity.class)).setup().get();
        // it first asks for the phone state, camera and microphone; the main screen opens once the
        // user has answered
        welcome.onRequestPermissionsResult(1,
                new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            // the permission request
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertNotNull("logged in: the main screen opens", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        ActivityController<MainActivity> main = opened(Robolectric.buildActivity(MainActivity.class, next)).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void loggedInUserReachesTheTabsAndSwitchesThem() {
        MainActivity main = openMainScreen();
        SViewPager pager = main.findViewById(R.id.activity_main_viewPager);
        ScrollIndicatorView tabs = main.findViewById(R.id.activity_main_indicator);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("opens on the video tab", 1, pager.getCurrentItem());
        assertTrue(fragmentAt(main, 0) instanceof SessionFragment);
        assertTrue(fragmentAt(main, 1) instanceof VideoFragment);
        assertTrue(fragmentAt(main, 2) instanceof StoriesFragment);
        assertTrue(fragmentAt(main, 1).isVisible());

        ShadowLog.clear();
        ((View) tabs.getItemView(2).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(fragmentAt(main, 2).isVisible());
        assertTrue("the stories script hears its tab show", scriptHeard("emit[storyTabShown, true]"));

        ((View) tabs.getItemView(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(scriptHeard("emit[storyTabHidden, true]"));
    }

    /** The send screen hands a clip to "my 24H" alone: the main screen opens the stories tab and releases it. */
    @Test
    public void aClipSentToTheStoryIsReleased() throws Exception {
        server.answer(RELEASE, 200, "application/json", "{\"message\":\"success\",\"data\":{}}");
        ActivityController<MainActivity> screen = startMainScreen();
        MainActivity main = screen.get();
        File clip = new File(main.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoMessage video = new VideoMessage();
        video.videoId = "v7";
        video.cover = "http://127.0.0.1/v7.jpg";
        Intent sent = new Intent(main, MainActivity.class)
                .putExtra("send_type", 1)
                .putExtra("send_list_userid", new long[0])
                .putExtra("contain_story", true)
                .putExtra("select_tab", 2)
                .putExtra("meida_type_key", 2)
                .putExtra("edited_file_uri_key", Uri.fromFile(clip))
                .putExtra("media_file_video_message", video.toContent());
        ShadowLog.clear();
        screen.newIntent(sent);
        shadowOf(Looper.getMainLooper()).idle();

        SViewPager pager = main.findViewById(R.id.activity_main_viewPager);
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < 200 && AccountApiTest.lastBody(server, RELEASE) == null; i++) {
            Thread.sleep(10);
        }
        String release = AccountApiTest.lastBody(server, RELEASE);
        assertTrue(release, release.contains("type=1") && release.contains("video_id=v7"));
        assertTrue(scriptHeard("emit[refreshStory, story]"));

        // a clip that is gone by then is not sent, and the tab stays
        clip.delete();
        screen.newIntent(sent.putExtra("select_tab", 0));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, releases());
    }

    private static final String RELEASE = "/eyeu/story/release/";

    private int releases() {
        int count = 0;
        for (LocalServer.Recorded r : server.requests()) {
            count += r.path.equals(RELEASE) ? 1 : 0;
        }
        return count;
    }

    public static Fragment fragmentAt(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_main_viewPager + ":" + position);
    }

    public static boolean scriptHeard(String call) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNative")) {
            if (item.msg.endsWith(call)) {
                return true;
            }
        }
        return false;
    }
}
