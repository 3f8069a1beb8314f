/*
 * Supplies the push library's callbacks and settings through a lazily created singleton
 * implementing IMessageDepend. Events are forwarded to AppLog, extra request parameters come from
 * PushDependencyManager's language and region, and the remaining overrides return fixed answers
 * such as the handler class and the payload key.
 */
package com.lemon.faceu.push.internal;

import android.content.Context;
import android.text.TextUtils;

import com.lemon.faceu.push.manager.PushDependencyManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.pushmanager.IMessageDepend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushSdkConfig implements IMessageDepend {


    /**
     * volatile lets the unlocked null check in getInstance see a fully built instance once another
     * thread has published it.
     */
    private static volatile PushSdkConfig instance;

    /**
     * Double-checked: the lock is taken only while no instance exists, and the second check stops
     * two racing threads from each creating one.
     */
    public static PushSdkConfig getInstance() {
        if (instance == null) {
            synchronized (PushSdkConfig.class) {
                if (instance == null) {
                    instance = new PushSdkConfig();
                }
            }
        }
        return instance;
    }

    private PushSdkConfig() {
        super();
    }


    @Override
    public void onEvent(Context context, String eventType, String tag, String label, long extValue, long jsonObjValue,
                        JSONObject extJson) {
        // Forwards every argument unchanged to AppLog.
        AppLog.onEvent(context, eventType, tag, label, extValue, jsonObjValue, extJson);
    }

    @Override
    public Map<String, String> extraCommonParams() {
        return buildCommonParams();
    }

    /**
     * Builds a fresh map each call, and a key is added only when its value is non-empty, so
     * language en with an empty region gives just app_language=en.
     */
    private static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>();
        try {
            String appLang = PushDependencyManager.getInstance().getLanguage();
            String region = PushDependencyManager.getInstance().getRegion();
            if (!TextUtils.isEmpty(appLang)) {
                params.put("app_language", appLang);
            }
            if (!TextUtils.isEmpty(region)) {
                params.put("app_region", region);
            }

        } catch (Exception e) {
            // If the dependency lookup throws, whatever was already put is returned, possibly an
            // empty map.
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void onEventV3(String event, JSONObject eventObj) {
    }

    @Override
    public Class<?> getMessageHandlerV21Class() {
        return MessageHandlerV21.class;
    }

    @Override
    public boolean usePushStaticReceivers() {
        return true;
    }

    @Override
    public boolean allowInterceptRedbadgeMessage() {
        return true;
    }

    @Override
    public String iPrefix() {
        return "http://i.pushservice.example";
    }

    @Override
    public String getGcmPayloadName() {
        return "payload";
    }

    @Override
    public void onClickNotPassThroughNotification(Context context, int openWay, String openUrl, int pushId,
                                                  String packageName) {
    }
}
