package com.ss.android.eyeu.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The build's configuration values (e.g. the channel, meta_umeng_channel, and release_build), read
 * from the manifest's meta-data.
 */
public class ConfigReader {

    private static ConfigReader sInstance;
    private final Bundle metaData;

    private ConfigReader(Context context) {
        Bundle data = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        metaData = data != null ? data : new Bundle();
    }

    public static synchronized ConfigReader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigReader(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        Object value = metaData.get(key);
        return value != null ? String.valueOf(value) : defaultValue;
    }
}
