package com.lm.components.report;

import android.app.Application;
import android.os.Bundle;

import com.bytedance.common.utility.NetworkClient;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.report.service.AppLogService;
import com.ss.android.common.applog.AppLog;
import com.ss.android.deviceregister.DeviceRegisterManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportManagerTest {

    private static ReportHost host(final boolean umEnabled) {
        return new ReportHost() {
            @Override
            public boolean isEnabled(StatsPltf pltf) {
                return pltf == StatsPltf.TOUTIAO || umEnabled;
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
                info.setVersionName("5.2.1");
                info.setVersionCode(5212);
                info.setDeviceId("");
                return info;
            }
        };
    }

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
        final String[] registered = new String[1];
        DeviceRegisterManager.addOnDeviceConfigUpdateListener(AppLogService.getInstance().getDeviceConfigUpdateListener());
        AppLogService.getInstance().addCallback(new RegistrationListener() {
            @Override
            public void onDeviceRegistrationInfoChanged(String deviceId, String installId) {
                registered[0] = deviceId;
            }

            @Override
            public void onRemoteConfigUpdate(boolean succeed, boolean updated) {
            }

            @Override
            public void onDidLoadLocally(boolean updated) {
            }
        });
        ReportManager.getInstance().init(RuntimeEnvironment.getApplication(), false, true, host(true));

        // the local device registration reached the listeners and the id cache
        assertFalse(AppLogInfoService.getInstance().getServerDeviceId().isEmpty());
        assertEquals(com.ss.android.common.applog.TeaAgent.getServerDeviceId(), registered[0]);

        Map<String, String> params = new HashMap<>();
        params.put("enter_from", "main");
        params.put("effect_id", "42");
        ReportManager.getInstance().report("click_effect", params, StatsPltf.TOUTIAO, StatsPltf.UM);

        JSONObject event = waitForEvent("click_effect");
        JSONObject got = event.getJSONObject("params");
        assertEquals("main", got.getString("enter_from"));
        assertEquals("42", got.getString("effect_id"));
    }

    @Test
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
                return host(false).getReporter(pltf);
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
