/* Stand-in for the app-log SDK's NetUtil: the common request params of the stand-in AppLog. */
package com.ss.android.common.applog;

import java.util.Map;

public final class NetUtil {

    /** What the host adds to the common params (its SSIDs). */
    public interface IAppParam {
        void getSSIDs(android.content.Context context, Map<String, String> params);
    }

    private static volatile IAppParam sAppParam;

    private NetUtil() {
    }

    public static void setAppParam(IAppParam appParam) {
        sAppParam = appParam;
    }

    public static void putCommonParams(Map<String, String> params, boolean isApi) {
        for (Map.Entry<String, String> e : AppLog.commonParams().entrySet()) {
            if (e.getValue() != null && !params.containsKey(e.getKey())) {
                params.put(e.getKey(), e.getValue());
            }
        }
    }
}
