package com.lemon.faceu.business.web.webjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.facade.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebJSActivityTest {
    private static final String PAGE = "https://h5.example.test/feedback";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
    }

    private WebView openPage() {
        Intent intent = new Intent("com.lemon.faceu.open.web.webjs.WebJSActivity");
        intent.putExtra("web_js_activity_arg_page_url", PAGE);
        WebJSActivity activity = Robolectric.buildActivity(WebJSActivity.class, intent).setup().get();
        FrameLayout container = activity.findViewById(R.id.js_webview_container);
        return (WebView) container.getChildAt(0);
    }

    /** The page's queued JS calls, as its bridge script hands them over in a bytedance:// URL. */
    private static boolean callFromPage(WebView webView, String calls) {
        String queue = Base64.encodeToString(calls.getBytes(), Base64.NO_WRAP);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "bytedance://private/setresult/SCENE_FETCHQUEUE&" + queue);
    }

    /** The page loads; a JS call reaches its handler and the answer goes back to the page's callback. */
    @Test
    public void pageLoadsAndAJsCallIsAnswered() {
        WebView webView = openPage();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // The page says it has messages: the app fetches its queue.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "bytedance://dispatch_message/");
        assertEquals("javascript:ToutiaoJSBridge._fetchQueue()", shadow.getLastEvaluatedJavascript());

        assertTrue(callFromPage(webView, "[{\"__msg_type\":\"call\",\"func\":\"LMJudgeAppInstall\","
                + "\"params\":{\"android\":\"" + app.getPackageName() + "\"},\"__callback_id\":\"7\"}]"));
        shadowOf(Looper.getMainLooper()).idle();

        String reply = shadow.getLastEvaluatedJavascript();
        assertTrue(reply, reply.startsWith("javascript:ToutiaoJSBridge._handleMessageFromToutiao("));
        assertTrue(reply, reply.contains("\"__callback_id\":\"7\""));
        assertTrue(reply, reply.contains("\"__params\":{\"install\":1}"));
    }

    /** LMJumpToBrowser hands only http(s) pages to a browser; a message without func is skipped. */
    @Test
    public void onlyWebUrlsGoToTheBrowser() {
        WebView webView = openPage();
        callFromPage(webView, "[{\"__msg_type\":\"call\",\"params\":{\"url\":\"https://a.example.test\"}},"
                + "{\"__msg_type\":\"call\",\"func\":\"LMJumpToBrowser\",\"params\":{\"url\":\"ftp://b.example.test\"}}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        callFromPage(webView, "[{\"__msg_type\":\"call\",\"func\":\"LMJumpToBrowser\","
                + "\"params\":{\"url\":\"https://b.example.test/x\"}}]");
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://b.example.test/x", browser.getDataString());
    }

    /** The page shows or hides the share button with LMToggleMenuShare; it starts hidden. */
    @Test
    public void pageTogglesItsShareButton() {
        WebView webView = openPage();
        WebJSActivity activity = (WebJSActivity) webView.getContext();
        android.view.View share = activity.findViewById(R.id.tv_web_share);
        assertEquals(android.view.View.GONE, share.getVisibility());

        callFromPage(webView, "[{\"__msg_type\":\"call\",\"func\":\"LMToggleMenuShare\",\"params\":{\"isShow\":true}}]");
        awaitMainLooper(() -> share.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, share.getVisibility());
    }

    /** Events may be delivered off the main thread; the page's views change on the main looper. */
    private static void awaitMainLooper(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
