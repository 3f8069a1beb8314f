/*
 * Starts the push SDK for the app and routes push clicks. initPush wires the dependency and the
 * SDK, then registers a RegistrationListener whose callbacks all funnel into handleDeviceInfo. The
 * first time both device and install ids are non-empty, it posts a task that runs tryConfigPush in
 * one named process only. tryConfigPush hands the app-log ids to the message manager, schedules
 * channel registration, logs channel availability and checks the device id. handlePushClick and
 * parseExtraFromUri serve the click side.
 */
package com.lemon.faceu.push.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.common.device.DeviceInfo;
import com.lemon.faceu.common.events.DeviceIdChangedEvent;
import com.lemon.faceu.push.api.PushDependency;
import com.lemon.faceu.push.internal.PushSdkConfig;
import com.lm.components.report.RegistrationListener;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.report.service.AppLogService;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.StringUtils2;
import com.lemon.faceu.sdk.utils.Logger2;
import com.ss.android.pushmanager.MessageConstants;
import com.ss.android.pushmanager.client.MessageAppManager;
import com.ss.android.pushmanager.thirdparty.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TtPushManager {

    /**
     * Set in initPush before the registration listener is added, so the config task can read it.
     */
    private Context mContext;

    public static TtPushManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static TtPushManager INSTANCE = new TtPushManager();
    }

    /**
     * Setup failures are printed and swallowed; the registration listener is still added
     * afterwards.
     */
    public void initPush(Context context, PushDependency pushDependency) {
        mContext = context;
        try {
            PushDependencyManager.getInstance().setPushDependency(pushDependency);
            MessageConstants
                    .setIMessageDepend(PushSdkConfig.getInstance());      //data info interface
            MessageAppManager.inst().initOnApplication(context, pushDependency);
            PushSettingsHelper.notifyAllowPushDaemonMonitor(mContext, false);
            if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 23) {
                PushSettingsHelper.notifyAllowPushJobService(mContext, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogService.getInstance().addCallback(deviceInfoListener);
    }

    /**
     * One-shot flag: set before the task is posted and never cleared, so later callbacks skip
     * config even if that task's process check fails.
     */
    private boolean configPushStarted = false;
    private RegistrationListener deviceInfoListener = new RegistrationListener() {
        @Override
        public void onDeviceRegistrationInfoChanged(String deviceId, String installId) {
            handleDeviceInfo(deviceId, installId);
        }

        private void handleDeviceInfo(String deviceId, String installId) {
            // deviceId 或 installId 为空不调用config_push
            // 一个进程只能调用一次config_push
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(installId)) {
                if (!configPushStarted) {
                    configPushStarted = true;
                    ThreadHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the matching process runs tryConfigPush; in any other process
                            // the task ends without doing anything.
                            if(StringUtils2.isCurrentProcess(mContext.getApplicationContext(), "com.ss.android.eyeu")){
                                tryConfigPush(mContext);
                            }
                        }
                    }, "Config_Push_Thread");
                }
            }
        }

        @Override
        public void onRemoteConfigUpdate(boolean localFetched, boolean settingsChanged) {
            Logger2.d("TTPushManager", "onRemoteConfigUpdate");
            // These callbacks carry no ids, so they read the current ones from AppLogInfoService.
            String deviceId = AppLogInfoService.getInstance().getServerDeviceId();
            String installId = AppLogInfoService.getInstance().getInstallId();
            handleDeviceInfo(deviceId, installId);
        }

        @Override
        public void onDidLoadLocally(boolean hasLocalConfig) {
            Logger2.d("TTPushManager", "onDidLoadLocally");
            String deviceId = AppLogInfoService.getInstance().getServerDeviceId();
            String installId = AppLogInfoService.getInstance().getInstallId();
            handleDeviceInfo(deviceId, installId);
        }
    };

    /**
     * Order: the ids reach the message manager first, then delayed registration is scheduled, then
     * availability is logged and the device id is checked.
     */
    public void tryConfigPush(Context context) {
        Logger2.d("TTPushManager", "tryConfigPush");
        Map<String, String> dataInfoParams = new HashMap<>();
        Map<String, String> appLogInfo = AppLogInfoService.getInstance().getSSIDs();
        MessageAppManager.inst().handleAppLogUpdate(context, appLogInfo);

        registerPushDelayed(context);
        logPushAvailability(context);
        checkDeviceIdChanged();
    }


    /**
     * Posts DeviceIdChangedEvent and updates the analytics user id when the server device id is
     * empty, or when two successive non-empty reads differ; the id is read again just before it is
     * set.
     */
    public void checkDeviceIdChanged() {
        // 设备id变化打点
        String deviceId = AppLogInfoService.getInstance().getServerDeviceId();
        String deviceIdAfterRegistered = AppLogInfoService.getInstance().getServerDeviceId();
        // devicdId 为空或者前后不一致，打印
        if (TextUtils.isEmpty(deviceId) || (!TextUtils.isEmpty(deviceIdAfterRegistered)
                && !deviceId.equals(deviceIdAfterRegistered))) {
            EventBus.getInstance().post(new DeviceIdChangedEvent());
            deviceId = AppLogInfoService.getInstance().getServerDeviceId();
            AnalyticsManager.getInstance().setUserId(deviceId);
            Logger2.i("TTPushManager", "device_id " + deviceId);
        }
    }

    /**
     * Runs on the main looper 300 ms later. Channel 10 is registered only when the lowercased
     * manufacturer matches and the SDK reports the channel available, while DeviceInfo gets the
     * server device id in every case.
     */
    private void registerPushDelayed(final Context context) {
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase()
                        .contains("oppo")) {
                    // 10: OPPO push channel
                    if (PushManager.inst().isPushAvailable(context, 10)) {
                        PushManager.inst().registerPush(context, 10);
                    }
                }
                DeviceInfo.setDeviceId(AppLogInfoService.getInstance().getServerDeviceId());
            }
        }, 300);

    }

    /**
     * Opens the loading page through an implicit action, with extras marking a push launch.
     */
    private static void openLoadingPage(Context context) {
        Intent intent = new Intent();
        intent.putExtra("launch_case", "launch_app");
        intent.putExtra("is_push", true);
        intent.setAction("com.lemon.faceu.LoadingPageActivity");
        context.startActivity(intent);
    }

    /**
     * An empty postBack only opens the loading page. Otherwise the payload goes under extra_str,
     * and message types 10 and 7 add a push_channel tag (e.g. 7 tags it, 3 adds nothing). The
     * click is then tracked, even after a JSONException that also opened the loading page.
     */
    public void handlePushClick(Context context, int appId, String postBack, int pushMsgType) {
        if (TextUtils.isEmpty(postBack)) {
            openLoadingPage(context);
            return;
        }
        Logger2.d("TTPushManager", "postBack =" + postBack);
        JSONObject localJson = new JSONObject();
        try {
            localJson.put("extra_str", postBack);
            switch (pushMsgType) {
                case 10:
                    localJson.put("push_channel", "oppo");
                    break;
                case 7:
                    localJson.put("push_channel", "huawei");
                    break;
                default:
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            openLoadingPage(context);
        }
        MessageAppManager.inst().trackClickPush(context, appId, true, postBack, localJson);
    }

    /**
     * Returns null for a null uri or any other scheme. When getQueryParameter yields nothing, it
     * falls back to the raw query from just past extra_str and its separator to the end, including
     * any later parameters: for query extra_str=abc, start is 0 + 9 + 1 = 10 and the result is
     * abc.
     */
    public String parseExtraFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (TextUtils.equals(scheme, "snssdk10001")) {
            String param = uri.getQueryParameter("extra_str");
            if (TextUtils.isEmpty(param)) {
                String key = "extra_str";
                String params = uri.getQuery();
                Logger2.d("TTPushManager", "params = " + params);
                if (params != null && params.contains(key)) {
                    int start = params.indexOf(key) + key.length() + 1;
                    // If the query ends at the key, e.g. query extra_str with length 9 < start 10,
                    // the parameter is returned as read, undecoded.
                    if (params.length() < start) {
                        return param;
                    } else {
                        param = params.substring(start, params.length());
                    }
                }
            }
            // Both the parsed value and the raw fallback value are percent-decoded here.
            param = Uri.decode(param);
            return param;
        }
        return null;
    }

    /**
     * Checks the ten channel ids in ascending key order, as SparseArray keeps them, and logs each
     * one's availability; nothing is registered here.
     */
    private void logPushAvailability(Context context) {
        SparseArray<String> pushMap = new SparseArray<>();
        pushMap.put(1, "MI_PUSH");
        pushMap.put(2, "MYSELF_PUSH");
        pushMap.put(3, "IXINTUI_PUSH");
        pushMap.put(4, "GETUI_PUSH");
        pushMap.put(5, "FCM_PUSH");
        pushMap.put(6, "UMENG_PUSH");
        pushMap.put(7, "HW_PUSH");
        pushMap.put(8, "MZ_PUSH");
        pushMap.put(10, "OPPO_PUSH");
        pushMap.put(11, "VIVO_PUSH");
        for (int i = 0; i < pushMap.size(); ++i) {
            int pushId = pushMap.keyAt(i);
            boolean isAvailable = PushManager.inst().isPushAvailable(context, pushId);
            Logger2.i("TTPushManager", "check push support, " + pushMap.get(pushId) + ": " + isAvailable);
        }
    }
}
