/*
 * Routes analytics calls and device-registration events for the report component through one
 * shared instance. Activity lifecycle and event calls go to an AppLogApi implementation looked up
 * through ServiceLocator while ReportManager's local mode is off. While local mode is on, they go
 * to the static AppLog or AppLogNewUtils calls instead. With no implementation and local mode off,
 * they are dropped. Two SDK listener objects feed the notify methods, each of which refreshes the
 * AppLogInfoService cache before passing the event on to every RegistrationListener added through
 * addCallback.
 */
package com.lm.components.report.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.maya_faceu_android.applog.AppLogApi;
import com.lm.components.report.RegistrationListener;
import com.lm.components.report.ReportHost;
import com.lm.components.report.ReportManager;
import com.lm.components.report.applog.AppLogInfoService;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.deviceregister.DeviceRegisterManager;

import java.util.ArrayList;
import java.util.List;

import my.maya.android.sdk.service_seek.ServiceLocator;

import org.json.JSONObject;

public class AppLogService implements AppLogApi {

    private ReportHost reportConfig;
    /**
     * No de-duplication: a listener added twice is notified twice per event.
     */
    private List<RegistrationListener> callbacks = new ArrayList<>();

    private AppLogApi appLogImpl;

    /**
     * The implementation is looked up only here; if none is registered yet, appLogImpl stays null
     * for this instance and only local mode produces output.
     */
    public AppLogService() {
        appLogImpl = ServiceLocator.getService(AppLogApi.class);
    }

    public static AppLogService getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Extras reach the implementation only while local mode is off; in local mode the bundle is
     * not applied anywhere here.
     */
    public void setConfig(ReportHost config) {
        this.reportConfig = config;
        setExtras(config.getExtras());
    }


    /**
     * Maps AppLog config callbacks onto the notify methods: a config update re-reads both ids from
     * TeaAgent, a remote update always reports updated as false, and handleConfigUpdate counts as
     * a local load with updated true.
     */
    private AppLog.ConfigUpdateListenerEnhanced configUpdateListener = new AppLog.ConfigUpdateListenerEnhanced() {
        @Override
        public void onConfigUpdate() {
            notifyDeviceRegistrationInfoChanged(
                    TeaAgent.getServerDeviceId(),
                    TeaAgent.getInstallId()
            );
        }

        @Override
        public void onRemoteConfigUpdate(boolean b) {
            notifyRemoteConfigUpdate(b, false);
        }

        @Override
        public void handleConfigUpdate(JSONObject jsonObject) {
            Log.d("AppLogService", "handleConfigUpdate config = " + jsonObject);
            notifyDidLoadLocally(true);
        }
    };

    private DeviceRegisterManager.OnDeviceConfigUpdateListener deviceConfigUpdateListener = new DeviceRegisterManager.OnDeviceConfigUpdateListener() {
        @Override
        public void onDeviceRegistrationInfoChanged(String deviceId, String installId) {
            notifyDeviceRegistrationInfoChanged(deviceId, installId);
        }

        @Override
        public void onRemoteConfigUpdate(boolean succeed, boolean updated) {
            notifyRemoteConfigUpdate(succeed, updated);
        }

        @Override
        public void onDidLoadLocally(boolean updated) {
            notifyDidLoadLocally(updated);
        }
    };


    public DeviceRegisterManager.OnDeviceConfigUpdateListener getDeviceConfigUpdateListener() {
        return deviceConfigUpdateListener;
    }

    /**
     * Refreshes the cache first so a listener that reads AppLogInfoService in its callback sees
     * the new ids; listeners run in insertion order on the caller's thread.
     */
    public void notifyDeviceRegistrationInfoChanged(String deviceId, String installId) {
        AppLogInfoService.getInstance().cacheAppLogInfo();
        for (RegistrationListener callback : callbacks) {
            callback.onDeviceRegistrationInfoChanged(deviceId, installId);
        }
    }

    public void notifyRemoteConfigUpdate(boolean succeed, boolean updated) {
        AppLogInfoService.getInstance().cacheAppLogInfo();
        Log.d("AppLogService", "onRemoteConfigUpdateWrap = " + AppLogInfoService.getInstance().getInstallId() + "," +
                AppLogInfoService.getInstance().getClientUDID());
        for (RegistrationListener callback : callbacks) {
            callback.onRemoteConfigUpdate(succeed, updated);
        }
    }

    public void notifyDidLoadLocally(boolean updated) {
        AppLogInfoService.getInstance().cacheAppLogInfo();
        for (RegistrationListener callback : callbacks) {
            callback.onDidLoadLocally(updated);
        }
    }

    /**
     * A listener added after a server device id is cached gets an immediate onDidLoadLocally(true)
     * instead of waiting for the next event; with an empty or null cached id it only hears later
     * notifications.
     */
    public void addCallback(RegistrationListener callback) {
        callbacks.add(callback);
        if (!TextUtils.isEmpty(AppLogInfoService.getInstance().getServerDeviceId())) {
            callback.onDidLoadLocally(true);
        }
    }


    @Override
    public void setExtras(Bundle bundle) {
        // Unlike the methods below, there is no local-mode fallback.
        if (appLogImpl != null && !ReportManager.getInstance().isLocalEnabled()) {
            appLogImpl.setExtras(bundle);
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        // Implementation present and local mode off goes to the implementation; local mode on logs
        // an error and calls the static AppLog method even if an implementation exists;
        // implementation missing with local mode off drops the call. The next three methods follow
        // the same pattern.
        if (appLogImpl != null && !ReportManager.getInstance().isLocalEnabled()) {
            appLogImpl.onActivityPause(activity);
        } else {
            if (ReportManager.getInstance().isLocalEnabled()) {
                Log.e("AppLogService", "mAppLogImpl no register");
                AppLog.onPause(activity);
            }
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        if (appLogImpl != null && !ReportManager.getInstance().isLocalEnabled()) {
            appLogImpl.onActivityResume(activity);
        } else {
            if (ReportManager.getInstance().isLocalEnabled()) {
                Log.e("AppLogService", "mAppLogImpl no register");
                AppLog.onResume(activity);
            }

        }

    }

    @Override
    public void onActivityCreate(Activity activity) {
        if (appLogImpl != null && !ReportManager.getInstance().isLocalEnabled()) {
            appLogImpl.onActivityCreate(activity);
        } else {
            if (ReportManager.getInstance().isLocalEnabled()) {
                Log.e("AppLogService", "mAppLogImpl no register");
                AppLog.onActivityCreate(activity);
            }
        }
    }

    @Override
    public void onEventV3(String eventName, JSONObject params) {
        if (appLogImpl != null && !ReportManager.getInstance().isLocalEnabled()) {
            appLogImpl.onEventV3(eventName, params);
        } else {
            if (ReportManager.getInstance().isLocalEnabled()) {
                Log.e("AppLogService", "mAppLogImpl no register");
                AppLogNewUtils.onEventV3(eventName, params);
            }
        }

    }

    @Override
    public void onEvent(Context context, String tag, String label, String category, long duration, long value, JSONObject ext) {
        if (appLogImpl != null && !ReportManager.getInstance().isLocalEnabled()) {
            appLogImpl.onEvent(context, tag, label, category, duration, value, ext);
        } else {
            if (ReportManager.getInstance().isLocalEnabled()) {
                Log.e("AppLogService", "mAppLogImpl no register");
                AppLog.onEvent(context, tag, label, category, duration, value, ext);
            }
        }
    }

    /**
     * Creates the instance on the first getInstance call, and JVM class initialization makes that
     * happen once.
     */
    private static class InstanceHolder {
        private static final AppLogService INSTANCE = new AppLogService();
    }
}
