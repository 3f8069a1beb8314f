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
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.business.decorate.FragmentDecoratePictureTest;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.filter.FilterFromMainScreenTest;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lm.components.localserver.LocalServer;
import com.lm.components.report.applog.AppLogInfoService;
import com.lemon.faceu.business.web.webjs.WebJSActivity;
import com.lemon.faceu.facade.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/** The feedback page asks for the device info (LMGetInfo) on Wi-Fi, and for the camera info. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedBackInfoTaskTest {

    /** Asks the feedback page's LMGetInfo for the given info type and returns the answer's params. */
    private static JSONObject askInfo(String type) throws Exception {
        Intent intent = new Intent("com.lemon.faceu.open.web.webjs.WebJSActivity");
        intent.putExtra("web_js_activity_arg_page_url", "https://h5.example.test/feedback");
        WebJSActivity activity = Robolectric.buildActivity(WebJSActivity.class, intent).setup().get();
        WebView webView = (WebView) ((FrameLayout) activity.findViewById(R.id.js_webview_container)).getChildAt(0);

        String calls = "[{\"__msg_type\":\"call\",\"func\":\"LMGetInfo\",\"params\":{\"type\":\"[\\\"" + type
                + "\\\"]\"},\"__callback_id\":\"3\"}]";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(calls.getBytes(), Base64.NO_WRAP));
        String reply = null;
        for (int i = 0; i < 200 && (reply == null || !reply.contains("\"__callback_id\":\"3\"")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            reply = shadowOf(webView).getLastEvaluatedJavascript();
        }
        String json = reply.substring(reply.indexOf('(') + 1, reply.lastIndexOf(')'));
        return new JSONObject(json).getJSONObject("__params");
    }

    @Test
    public void theFeedbackPageGetsTheNetworkTypeAndOpenUdid() throws Exception {
        AppStartTest.startApp();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        JSONObject deviceInfo = askInfo("device").getJSONObject("deviceInfo");
        assertEquals("wifi", deviceInfo.getString("ac"));
        assertEquals(AppLogInfoService.getInstance().getClientId(), deviceInfo.getString("openudid"));
    }

    /**
     * After the camera screen loaded a served filter list with face shapes, the camera info
     * names the face shape in use (the first served one) as its deformation. Native graphics
     * give the test a sandbox of its own: the served face shape stays in the sandbox's filter
     * singletons, and the picture tests that follow in a shared one do not get their photo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFeedbackPageGetsTheFaceShapeInUse() throws Exception {
        AppStartTest.startApp();
        LocalServer server = LocalServer.start();
        ActivityController<MainActivity> camera = null;
        try {
            JSONObject list = new JSONObject().put("config_version", 7).put("url_prefix", server.url("/filters/"))
                    .put("category_list", new JSONArray().put(new JSONObject().put("category", "beautify")
                            .put("filter_list", new JSONArray().put(shape(6301)).put(shape(6302)))));
            server.answer("/faceu/v4/beautyfilter", 200, "application/json",
                    new JSONObject().put("ret", 0).put("data", list).toString());
            server.answer("/filters/6301.zip", 200, "application/zip", FilterFromMainScreenTest.zip("6301"));
            UrlHostManagerV2.updateApiHosts(Collections.singletonMap("new_content", server.url("")));
            KVSysConfigStorage.getInstance().setLong(1014, 0L);
            AppStartTest.setUpDevice();
            Context app = RuntimeEnvironment.getApplication();
            camera = Robolectric.buildActivity(MainActivity.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
            // the served list sets the face shape in use before the page asks
            FilterFromMainScreenTest.waitUntil(() -> Long.valueOf(6301).equals(
                    FilterDataManager.getInstance().getCategoryIds(true).get("beautify")));
            assertEquals(6301L, askInfo("camera").getJSONObject("cameraInfo").getLong("deformation"));
        } finally {
            FragmentDecoratePictureTest.close(camera);
            server.close();
        }
    }

    private static JSONObject shape(long id) throws Exception {
        return new JSONObject().put("resource_id", id).put("name", "f" + id).put("display_name", "Shape " + id)
                .put("version", 1).put("zip_url", id + ".zip");
    }
}
