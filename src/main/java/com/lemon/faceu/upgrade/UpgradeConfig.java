/*
 * Holds the host app's identity and hooks that the upgrade classes read. The application context,
 * ids, channel and version values feed the version-check query and the storage paths, and a
 * non-null logger replaces the default logcat sink.
 */
package com.lemon.faceu.upgrade;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * APP升级配置信息
 */
public abstract class UpgradeConfig {
    public Application application;
    public String appId;
    public String appName;
    public String channel;
    public int versionCode;
    public String versionName;

    /**
     * Sent as the device_platform query value.
     */
    public String platform = "android";

    public Poster poster;
    public Logger2 logger;

    /**
     * An empty device id stops every upgrade-info request before it is sent.
     */
    abstract protected String getDeviceId();

    abstract protected String getInstallId();

    public interface Poster {
        void post(Runnable runnable);
    }

    public interface Logger2 {
        void info(String tag, String msg, @Nullable Throwable tr);

        void error(String tag, String msg, @Nullable Throwable tr);

        void postException(String msg, @NonNull Throwable t);

        void reportEvent(String id, Map<String, String> params);

        void reportSimpleEvent(String id);
    }

}
