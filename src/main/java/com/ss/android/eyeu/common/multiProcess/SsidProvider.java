package com.ss.android.eyeu.common.multiProcess;

import android.content.Context;

import com.ss.android.common.applog.AppLog;

import java.util.Map;

/**
 * The ids the log server gave this install (device, install and client id), added to a request's
 * params; an id not yet given is left out.
 */
public class SsidProvider {

    public static void getSSIDs(Context context, Map<String, String> params) {
        put(params, "device_id", AppLog.getServerDeviceId());
        put(params, "install_id", AppLog.getInstallId());
        put(params, "clientudid", AppLog.getClientId());
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }
}
