/* Stand-in for the app-log (Tea) SDK's TeaAgent: starts the stand-in AppLog and hands out its ids. */
package com.ss.android.common.applog;

import java.util.Map;

public final class TeaAgent {

    private TeaAgent() {
    }

    public static void init(TeaConfig config) {
        AppLog.init(config);
    }

    public static String getServerDeviceId() {
        return AppLog.getServerDeviceId();
    }

    public static String getInstallId() {
        return AppLog.getInstallId();
    }

    public static String getClientUDID() {
        return AppLog.getClientUDID();
    }

    public static String getAbSDKVersion() {
        return AppLog.getAbSDKVersion();
    }

    public static void getSSIDs(Map<String, String> out) {
        out.put("device_id", AppLog.getServerDeviceId());
        out.put("install_id", AppLog.getInstallId());
        out.put("clientudid", AppLog.getClientUDID());
        out.put("openudid", AppLog.getClientId());
    }
}
