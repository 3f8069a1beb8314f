package com.ss.android.eyeu.stories.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.MainScreenTest;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.WelcomeActivity;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.stories.component.chatinput.ChatInputPanel2;
import com.ss.android.eyeu.stories.component.login.LoginModule;
import com.ss.android.eyeu.stories.component.record.RecordModule;
import com.ss.android.eyeu.stories.component.scrollcontrol.ScrollControlModule;
import com.ss.android.eyeu.stories.component.umeng.UmengEventModule;
import com.ss.android.eyeu.video.ui.VideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

/**
 * The stories script's native modules and view managers as the older app registers them (its
 * React Native host), called as the script calls them while the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoriesModulesTest {

    private final MainScreenTest mainScreen = new MainScreenTest();
    private ReactContext reactContext;

    /** What a script's promise got. */
    private static class Answer implements Promise {
        Object value;
        String rejected;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            rejected = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        mainScreen.setUp();
        reactContext = EyeUApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    @After
    public void tearDown() {
        mainScreen.tearDown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T createView(String name, Activity activity) {
        for (ViewManager manager : reactContext.getViewManagers()) {
            if (manager.getName().equals(name)) {
                return (T) manager.createView(new ThemedReactContext((ReactApplicationContext) reactContext, activity));
            }
        }
        throw new AssertionError(name + " not registered");
    }

    private static ViewManager managerOf(ReactContext context, String name) {
        for (ViewManager manager : context.getViewManagers()) {
            if (manager.getName().equals(name)) {
                return manager;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void recordOpensTheVideoScreenAndResolvesWithTheSentVideo() {
        MainActivity main = MainScreenTest.openMainScreen();
        Answer answer = new Answer();
        reactContext.getNativeModule(RecordModule.class).openRecord(JavaOnlyMap.of(), answer);

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());

        VideoMessage video = new VideoMessage();
        video.videoId = "v-7";
        video.cover = "http://127.0.0.1/cover.jpg";
        Intent result = new Intent()
                .putExtra("meida_type_key", 2)
                .putExtra("edited_file_uri_key", Uri.parse("file:///sdcard/eyeu/clip.mp4"))
                .putExtra("media_file_video_message", video.toContent());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);

        HashMap<String, Object> resolved = ((JavaOnlyMap) answer.value).toHashMap();
        assertEquals(1, resolved.get("type"));
        assertEquals("v-7", resolved.get("video_id"));
        assertEquals(video.cover, resolved.get("cover_url"));

        // a record screen closed without a clip rejects the next call
        Answer cancelled = new Answer();
        reactContext.getNativeModule(RecordModule.class).openRecord(JavaOnlyMap.of(), cancelled);
        started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("E_PICKER_CANCELLED", cancelled.rejected);
    }

    @Test
    public void loginReportsTheStateAndAnExpiredSessionLogsOut() {
        // the support library's broadcast manager is one per process: screens of earlier tests' apps still listen on it
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        LoginModule login = reactContext.getNativeModule(LoginModule.class);
        Answer noScreen = new Answer();
        login.processSessionExpired(2, "Session expired", "Log in again", noScreen);
        assertEquals("no screen yet", "E_ACTIVITY_DOES_NOT_EXIST", noScreen.rejected);

        MainActivity main = MainScreenTest.openMainScreen();
        Answer state = new Answer();
        login.isLogin(state);
        assertEquals(true, state.value);

        login.processSessionExpired(2, "Session expired", "Log in again", new Answer());
        idle();
        assertFalse(((UserAccountStore) UserAccountStore.getInstance()).isLoggedIn());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the screen tells the user", dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Log in again", ((TextView) dialog.findViewById(com.ss.baselibrary.R.id.alert_message)).getText().toString());
        dialog.findViewById(com.ss.baselibrary.R.id.btn_ok).performClick();
        idle();
        Intent welcome = shadowOf(main).getNextStartedActivity();
        while (welcome != null && welcome.getComponent() == null) {
            // the video tab's permission request may come first
            welcome = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
    }

    @Test
    public void scrollControlHidesAndShowsTheTabs() {
        MainActivity main = MainScreenTest.openMainScreen();
        ScrollControlModule scroll = reactContext.getNativeModule(ScrollControlModule.class);
        assertTrue(scroll.getConstants().containsKey("statusBarHeight"));
        View tabs = main.findViewById(R.id.activity_main_indicator);

        scroll.hide();
        idle();
        assertEquals(View.GONE, tabs.getVisibility());

        scroll.show();
        idle();
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void umengEventIsReportedAndOneWithoutALabelIsDropped() throws Exception {
        UmengEventModule umeng = reactContext.getNativeModule(UmengEventModule.class);
        AppLog.clearEvents();
        umeng.sendEvent("story_share", "wechat");
        umeng.sendEvent("story_share", "");

        List<JSONObject> events = AppLog.getEvents();
        assertEquals(1, events.size());
        assertEquals("umeng", events.get(0).getString("category"));
        assertEquals("story_share", events.get(0).getString("tag"));
        assertEquals("wechat", events.get(0).getString("label"));
    }

    @Test
    public void avatarViewRevealsTheStoryOverTheMainScreen() {
        MainActivity main = MainScreenTest.openMainScreen();
        RelativeLayout avatar = createView("RCTAvatarView", main);
        ViewManager<RelativeLayout> manager = managerOf(reactContext, "RCTAvatarView");
        // an origin without its duration starts nothing
        manager.receiveCommand(avatar, manager.getCommandsMap().get("clickToPresent"), JavaOnlyArray.of(60.0, 60.0, 20, 40));
        idle();
        assertFalse(MainScreenTest.scriptHeard("emit[onTransitionStart, reveal]"));
        manager.receiveCommand(avatar, manager.getCommandsMap().get("clickToPresent"),
                JavaOnlyArray.of(60.0, 60.0, 20, 40, 0.0, 0.0, 300));
        idle();
        View wrapper = main.getStoryContainer().getContentView().findViewById(R.id.story_animate_wrapper);
        assertTrue(MainScreenTest.scriptHeard("emit[onTransitionStart, reveal]"));
        assertTrue(MainScreenTest.scriptHeard("emit[onTransitionEnd, reveal]"));
        assertEquals("the reveal's layer is cleared when it ends", View.GONE, wrapper.getVisibility());
    }

    @Test
    public void messageInputSendsItsTextToTheScript() {
        MainActivity main = MainScreenTest.openMainScreen();
        ChatInputPanel2 panel = createView("RCTMessageInput", main);
        main.setContentView(panel);
        android.widget.EditText input = panel.findViewById(com.ss.android.chat.R.id.input);
        input.setText("hello");
        panel.findViewById(com.ss.android.chat.R.id.chat_send).performClick();
        assertTrue(MainScreenTest.scriptHeard("emit[sendText, hello]"));

        ViewManager<ChatInputPanel2> manager = managerOf(reactContext, "RCTMessageInput");
        try {
            manager.receiveCommand(panel, 9, null);
            throw new AssertionError("a command the panel does not know is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
