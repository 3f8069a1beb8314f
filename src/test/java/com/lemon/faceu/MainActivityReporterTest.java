package com.lemon.faceu;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The main screen reports its launch: from the desktop, or from a deeplink with its full URI; an internal start is not reported. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityReporterTest {

    private static JSONObject launchEvent() throws Exception {
        JSONObject found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            for (JSONObject e : AppLog.getEvents()) {
                if ("launch_app".equals(e.optString("event"))) {
                    found = e;
                }
            }
            if (found == null) {
                Thread.sleep(20);
            }
        }
        return found;
    }

    private static String param(JSONObject event, String key) {
        JSONObject params = event.optJSONObject("params");
        return params != null ? params.optString(key) : event.optString(key);
    }

    @Test
    public void desktopDeeplinkAndInternalLaunches() throws Exception {
        AppStartTest.startApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivityReporter reporter = new MainActivityReporter();

        AppLog.clearEvents();
        reporter.reportDeeplink(activity, new Intent(Intent.ACTION_MAIN), true);
        JSONObject desktop = launchEvent();
        assertEquals("desktop", param(desktop, "enter_from"));

        AppLog.clearEvents();
        Intent deeplink = new Intent().putExtra("uri_cmd_full", "faceu://main?page=camera");
        reporter.reportDeeplink(activity, deeplink, false);
        JSONObject fromLink = launchEvent();
        assertEquals("deeplink", param(fromLink, "enter_from"));
        assertEquals("faceu://main?page=camera", param(fromLink, "deeplink_path"));

        AppLog.clearEvents();
        reporter.reportDeeplink(activity, new Intent().putExtra("is_from_internal", true), true);
        Thread.sleep(200);
        assertNull(launchEvent());
    }
}
