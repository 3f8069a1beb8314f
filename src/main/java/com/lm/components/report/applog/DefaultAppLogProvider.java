/*
 * A fallback provider that answers each identifier query by calling static TeaAgent or AppLog
 * methods, with no caching. getSSIDs gathers the ids into a new map, and setSessionHook adapts
 * AppLog's session hook interface to a LogSessionListener.
 */
package com.lm.components.report.applog;

import com.android.maya_faceu_android.applog.AppLogInfoProvider;
import com.android.maya_faceu_android.applog.LogSessionListener;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.TeaAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DefaultAppLogProvider implements AppLogInfoProvider {

    @Override
    public String getServerDeviceId() {
        return TeaAgent.getServerDeviceId();
    }

    @Override
    public String getClientId() {
        return AppLog.getClientId();
    }

    /**
     * A new map is passed to TeaAgent.getSSIDs on every call, so no map is shared between callers.
     */
    @Override
    public Map<String, String> getSSIDs() {
        HashMap<String, String> map = new HashMap<>();
        TeaAgent.getSSIDs(map);
        return map;
    }

    @Override
    public String getClientUDID() {
        return TeaAgent.getClientUDID();
    }

    @Override
    public String getInstallId() {
        return TeaAgent.getInstallId();
    }

    @Override
    public String getAbSDKVersion() {
        return TeaAgent.getAbSDKVersion();
    }

    /**
     * Each AppLog callback is forwarded unchanged to the listener; a null listener would fail only
     * when AppLog fires a callback.
     */
    @Override
    public String setSessionHook(final LogSessionListener callback) {
        AppLog.setSessionHook(new AppLog.ILogSessionHook() {
            @Override
            public void onLogSessionTerminate(long startTime, String endTime, JSONObject jsonObject) {
                callback.onLogSessionTerminate(startTime, endTime, jsonObject);
            }

            @Override
            public void onLogSessionStart(long startTime) {
                callback.onLogSessionStart(startTime);
            }

            @Override
            public void onLogSessionBatchEvent(long startTime, String endTime, JSONObject jsonObject) {
                callback.onLogSessionBatchEvent(startTime, endTime, jsonObject);
            }

        });

        // Always returns null; AppLogInfoService ignores this result in both places it calls it.
        return null;
    }
}
