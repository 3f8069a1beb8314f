/*
 * Provides the push library's MessageInfo as a lazily created singleton whose getters read live
 * values on every call. They return the notify switch from PushSettings, identifiers and a push
 * service value from AppLog, and the application's package name. Nothing is cached, so the results
 * follow changes made elsewhere.
 */
package com.ss.android.eyeu.common.push;

import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.common.app.BaseApplication;
import com.ss.android.pushmanager.message.MessageInfo;

/**
 * Push info module.
 *
 */

public class PushAppInfo implements MessageInfo {
    private static PushAppInfo instance = null;

    /**
     * Private constructor.
     */
    private PushAppInfo() {
    }

    /**
     * Get instance.
     *
     * @return single instance.
     */
    public static synchronized PushAppInfo getInstance() {
        // The whole method is synchronized, so the null check and the creation cannot race between
        // threads.
        if (PushAppInfo.instance == null) {
            PushAppInfo.instance = new PushAppInfo();
        }

        return PushAppInfo.instance;
    }

    @Override
    public boolean isNotifyEnabled() {
        return PushSettings.getInstance().isNotifyEnabled();
    }

    @Override
    public int getMessageType() {
        return AppLog.getAllowPushService(2);
    }

    @Override
    public long getMessageId() {
        return AppLog.getAppId();
    }

    @Override
    public String getTitle() {
        return AppLog.getClientId();
    }

    @Override
    public String getContent() {
        return AppLog.getServerDeviceId();
    }

    @Override
    public String getMessageUrl() {
        return AppLog.getInstallId();
    }

    @Override
    public String getExtra() {
        return BaseApplication.getInstance().getPackageName();
    }
}
