/* Stand-in for the TTNet SDK's TTNetInit: keeps the host's depend and hooks. With no Cronet, the
 * requests go over OkHttp in com.bytedance.ttnet.e.f. */
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;

public final class TTNetInit {

    private static volatile c_2 sDepend;
    private static volatile NetworkParams.ApiProcessHook sApiHook;
    private static volatile NetworkParams.MonitorProcessHook sMonitorHook;

    private TTNetInit() {
    }

    public static void setTTNetDepend(c_2 depend) {
        sDepend = depend;
    }

    public static c_2 getTTNetDepend() {
        return sDepend;
    }

    public static void tryInitTTNet(Context context, Application application, NetworkParams.ApiProcessHook apiHook,
                                    NetworkParams.MonitorProcessHook monitorHook, Object commandListener, boolean isMainProcess) {
        sApiHook = apiHook;
        sMonitorHook = monitorHook;
        if (apiHook != null) {
            apiHook.onTryInit();
        }
    }

    public static NetworkParams.ApiProcessHook getApiProcessHook() {
        return sApiHook;
    }

    public static NetworkParams.MonitorProcessHook getMonitorProcessHook() {
        return sMonitorHook;
    }
}
