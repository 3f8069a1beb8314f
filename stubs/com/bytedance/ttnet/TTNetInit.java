/* Stand-in for the TTNet SDK's TTNetInit: takes the host's depend and hooks, keeps its monitor hook
 * (told of each request in com.bytedance.ttnet.e.f, where, with no Cronet, the requests go over OkHttp). */
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;

public final class TTNetInit {

    private static volatile NetworkParams.MonitorProcessHook sMonitorHook;

    private TTNetInit() {
    }

    public static void setTTNetDepend(c_2 depend) {
    }

    public static void tryInitTTNet(Context context, Application application, NetworkParams.ApiProcessHook apiHook,
                                    NetworkParams.MonitorProcessHook monitorHook, Object commandListener, boolean isMainProcess) {
        sMonitorHook = monitorHook;
        if (apiHook != null) {
            apiHook.onTryInit();
        }
    }

    public static NetworkParams.MonitorProcessHook getMonitorProcessHook() {
        return sMonitorHook;
    }
}
