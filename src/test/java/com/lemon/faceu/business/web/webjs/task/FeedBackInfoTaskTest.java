package com.lemon.faceu.business.web.webjs.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.business.web.webjs.WebJSActivity;
import com.lemon.faceu.facade.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The feedback page asks for the device info (LMGetInfo) on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedBackInfoTaskTest {

    @Test
    public void theFeedbackPageGetsTheNetworkType() throws Exception {
        AppStartTest.startApp();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent("com.lemon.faceu.open.web.webjs.WebJSActivity");
        intent.putExtra("web_js_activity_arg_page_url", "https://h5.example.test/feedback");
        WebJSActivity activity = Robolectric.buildActivity(WebJSActivity.class, intent).setup().get();
        WebView webView = (WebView) ((FrameLayout) activity.findViewById(R.id.js_webview_container)).getChildAt(0);

        String calls = "[{\"__msg_type\":\"call\",\"func\":\"LMGetInfo\",\"params\":{\"type\":\"[\\\"device\\\"]\"},\"__callback_id\":\"3\"}]";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(calls.getBytes(), Base64.NO_WRAP));
        String reply = null;
        for (int i = 0; i < 200 && (reply == null || !reply.contains("\"__callback_id\":\"3\"")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            reply = shadowOf(webView).getLastEvaluatedJavascript();
        }
        String json = reply.substring(reply.indexOf('(') + 1, reply.lastIndexOf(')'));
        JSONObject params = new JSONObject(json).getJSONObject("__params");
        assertEquals("wifi", params.getJSONObject("deviceInfo").getString("ac"));
    }
}
