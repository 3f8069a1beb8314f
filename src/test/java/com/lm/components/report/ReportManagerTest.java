package com.lm.components.report;

import android.app.Application;
import android.os.Bundle;

import com.bytedance.common.utility.NetworkClient;
import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.core.bootstrap.service.AppLogParamsProvider;
import com.lm.components.report.applog.AppLogInfoService;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The lemon ReportManager as StatsModule set it up at start; the platform switch on a plain Application. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReportManagerTest {

    private static JSONObject waitForEvent(String name) throws Exception {
        for (int i = 0; i < 200; i++) {
            List<JSONObject> events = AppLog.getEvents();
            for (JSONObject e : events) {
                if (name.equals(e.optString("event"))) {
                    return e;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("event " + name + " not reported");
    }

    @Test
    public void eventArrivesAtAppLogWithParams() throws Exception {
        AppStartTest.startApp();
        // the start's local device registration reached the id cache
        assertFalse(AppLogInfoService.getInstance().getServerDeviceId().isEmpty());

        HashMap<String, String> params = new HashMap<>();
        params.put("enter_from", "main");
        params.put("effect_id", "42");
        com.lemon.faceu.datareport.manager.ReportManager.getInstance().reportEvent("click_effect", params,
                com.lemon.faceu.datareport.manager.StatsPltf.TOUTIAO);

        JSONObject got = waitForEvent("click_effect").getJSONObject("params");
        assertEquals("main", got.getString("enter_from"));
        assertEquals("42", got.getString("effect_id"));
    }

    @Test
    public void logParamsCarryTheOpenUdid() throws Exception {
        AppStartTest.startApp();
        Bundle params = new AppLogParamsProvider().getAppLogParams(RuntimeEnvironment.getApplication());
        assertFalse(AppLogInfoService.getInstance().getClientId().isEmpty());
        assertEquals(AppLogInfoService.getInstance().getClientId(), params.getString("faceu_openudid"));
    }

    @Test
    @Config(application = Application.class)
    public void disabledPlatformDropsEvent() throws Exception {
        ReportManager.getInstance().init(RuntimeEnvironment.getApplication(), false, true, new ReportHost() {
            @Override
            public boolean isEnabled(StatsPltf pltf) {
                return false;
            }

            @Override
            public Bundle getExtras() {
                return new Bundle();
            }

            @Override
            public NetworkClient getNetworkClient() {
                return null;
            }

            @Override
            public AppInfo getReporter(StatsPltf pltf) {
                AppInfo info = new AppInfo();
                info.setAppId("1234");
                info.setAppName("faceu");
                info.setChannel("test");
                info.setDeviceId("");
                return info;
            }
        });
        AppLog.clearEvents();
        ReportManager.getInstance().report("dropped_event", new HashMap<String, String>(), StatsPltf.TOUTIAO);
        Thread.sleep(300);
        for (JSONObject e : AppLog.getEvents()) {
            assertTrue(!"dropped_event".equals(e.optString("event")));
        }
    }
}
