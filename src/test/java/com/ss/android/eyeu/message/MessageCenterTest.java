package com.ss.android.eyeu.message;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.lm.components.localserver.LocalServer;
import com.ss.android.eyeu.account.api.AccountApiTest;
import com.ss.android.eyeu.common.main.EyeUApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message center from the older app's start: its likes tab lists the page that the API (a local
 * server on the app's API host) answers; a failed first load shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageCenterTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountApiTest.accountHost();
        // the host has no native library folder for Fresco's loader to scan
        SoLoader.setInTestMode();
        RuntimeEnvironment.getApplication();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static List<String> shown(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static LikeMessageFragment likes(MessageCenterActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LikeMessageFragment) {
                return (LikeMessageFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void likesTabListsWhatArrives() throws Exception {
        server.answer("/eyeu/ugc/message/list/", 200, "application/json",
                "{\"data\":{\"messages\":[{\"id\":7,\"user\":\"Amy\",\"content\":\"liked your story\",\"time\":1500000000}],"
                        + "\"cursor\":7,\"over\":true}}");
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        LikeMessageFragment likes = likes(activity);
        assertNotNull(likes);
        waitFor(() -> shown(likes.mRecyclerView).contains("liked your story"));
        assertTrue(shown(likes.mRecyclerView).contains("Amy"));
        assertEquals(1, likes.mRecyclerView.getAdapter().getItemCount());
        // the tabs are the two lists, likes first
        waitFor(() -> shown(activity.mNavigator).size() == 2);
        assertEquals("Likes", shown(activity.mNavigator).get(0));
    }

    @Test
    public void failedFirstLoadShowsTheEmptyState() throws Exception {
        server.answer("/eyeu/ugc/message/list/", 500, "application/json", "{}");
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        LikeMessageFragment likes = likes(activity);
        waitFor(() -> shown(likes.mStateView).contains("No messages yet"));
        assertEquals(0, likes.mRecyclerView.getAdapter().getItemCount());
    }
}
