package com.ss.android.eyeu.stories.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.keyframes.KeyframesDrawable;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.stories.component.event.EventModule;
import com.ss.android.eyeu.stories.component.event.EventPackage;
import com.ss.android.eyeu.stories.component.keyframes.KeyFramePackage;
import com.ss.android.eyeu.stories.component.keyframes.KeyframesViewManager;
import com.ss.android.eyeu.stories.component.network.NetworkModule;
import com.ss.android.eyeu.stories.component.network.NetworkPackage;
import com.ss.android.eyeu.stories.component.ttplayer.TTPlayerPackage;
import com.ss.android.eyeu.stories.component.ttplayer.TTPlayerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The stories' native modules and view managers, registered through their packages and called as
 * a script calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoriesComponentsTest {

    private ReactApplicationContext reactContext;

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
    public void setUp() {
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        reactContext.registerPackage(new EventPackage());
        reactContext.registerPackage(new NetworkPackage());
        reactContext.registerPackage(new KeyFramePackage());
        reactContext.registerPackage(new TTPlayerPackage());
        AppLog.clearEvents();
    }

    @SuppressWarnings("unchecked")
    private <T extends ViewManager> T viewManager(String name) {
        for (ViewManager manager : reactContext.getViewManagers()) {
            if (manager.getName().equals(name)) {
                return (T) manager;
            }
        }
        throw new AssertionError(name + " not registered");
    }

    private ThemedReactContext themedContext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);
        return new ThemedReactContext(reactContext, activity);
    }

    @Test
    public void eventModuleReportsEventsAndDropsIncompleteOnes() throws Exception {
        EventModule events = reactContext.getNativeModule(EventModule.class);
        events.sendObjectEvent("story_view", JavaOnlyMap.of("story_id", "7", "from", JavaOnlyMap.of("tab", "stories")));
        events.sendEvent("story_like", "story_id", "");

        assertEquals(1, AppLog.getEvents().size());
        JSONObject event = AppLog.getEvents().get(0);
        assertEquals("story_view", event.getString("event"));
        assertEquals("7", event.getJSONObject("params").getString("story_id"));
        assertEquals("stories", event.getJSONObject("params").getJSONObject("from").getString("tab"));
    }

    @Test
    public void networkModuleAnswersTheCommonParamsAsAQuery() {
        Answer answer = new Answer();
        reactContext.getNativeModule(NetworkModule.class).getCommonParams(answer);

        String query = (String) answer.value;
        assertFalse(query, query.contains("://"));
        assertTrue(query, query.startsWith("aid=") || query.contains("&aid="));
    }

    @Test
    public void keyframesViewPlaysTheImageFromSrc() {
        ViewManager<ImageView> manager = viewManager("KeyframesView");
        ImageView view = manager.createView(themedContext());
        ReadableMap src = JavaOnlyMap.of("key", 1, "frame_rate", 24, "animation_frame_count", 24,
                "canvas_size", JavaOnlyArray.of(100, 100), "features", JavaOnlyArray.of(JavaOnlyMap.of("name", "dot")));

        ((KeyframesViewManager) manager).setSrc(view, src);
        manager.receiveCommand(view, manager.getCommandsMap().get("start"), null);

        assertTrue(view.getDrawable() instanceof KeyframesDrawable);
    }

    @Test
    public void keyframesSrcGoesToTheViewItIsSetOn() {
        ViewManager<ImageView> manager = viewManager("KeyframesView");
        ImageView first = manager.createView(themedContext());
        ImageView second = manager.createView(themedContext());
        ReadableMap src = JavaOnlyMap.of("key", 1, "frame_rate", 24, "animation_frame_count", 24,
                "canvas_size", JavaOnlyArray.of(100, 100), "features", JavaOnlyArray.of(JavaOnlyMap.of("name", "dot")));

        ((KeyframesViewManager) manager).setSrc(first, src);

        assertTrue(first.getDrawable() instanceof KeyframesDrawable);
        assertNull(second.getDrawable());
    }

    @Test
    public void keyframesSrcThatIsNoImageLeavesTheViewEmpty() {
        ViewManager<ImageView> manager = viewManager("KeyframesView");
        ImageView view = manager.createView(themedContext());
        ReadableMap src = JavaOnlyMap.of("key", 1, "frame_rate", 24, "animation_frame_count", 24,
                "canvas_size", JavaOnlyArray.of(100, 100), "features", JavaOnlyArray.of(JavaOnlyMap.of("name", "dot")));
        ((KeyframesViewManager) manager).setSrc(view, src);

        // no canvas size, then no src at all
        ((KeyframesViewManager) manager).setSrc(view, JavaOnlyMap.of("key", 1, "frame_rate", 24, "animation_frame_count", 24,
                "features", JavaOnlyArray.of(JavaOnlyMap.of("name", "dot"))));
        assertNull(view.getDrawable());
        ((KeyframesViewManager) manager).setSrc(view, src);
        ((KeyframesViewManager) manager).setSrc(view, null);
        assertNull(view.getDrawable());
    }

    @Test
    public void ttPlayerViewPlaysTheUrlThatStartNames() {
        String url = "file:///sdcard/story.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ViewManager<TTPlayerView> manager = viewManager("TTPlayer");
        TTPlayerView view = manager.createView(themedContext());

        manager.receiveCommand(view, manager.getCommandsMap().get("start"), JavaOnlyArray.of(JavaOnlyMap.of("url", url)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, view.getPlaybackInfo().toHashMap().get("playing"));
        assertEquals(5000, view.getPlaybackInfo().toHashMap().get("duration"));

        manager.receiveCommand(view, manager.getCommandsMap().get("pause"), null);
        assertEquals(false, view.getPlaybackInfo().toHashMap().get("playing"));
        manager.receiveCommand(view, manager.getCommandsMap().get("shutdown"), null);
        assertEquals(0, view.getPlaybackInfo().toHashMap().get("duration"));
    }
}
