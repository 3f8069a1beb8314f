/* Stand-in for the app-log SDK's NetUtil: the common request params of the stand-in AppLog. */
package com.ss.android.common.applog;

import java.util.Map;

public final class NetUtil {

    private NetUtil() {
    }

    public static void putCommonParams(Map<String, String> params, boolean isApi) {
        for (Map.Entry<String, String> e : AppLog.commonParams().entrySet()) {
            if (e.getValue() != null && !params.containsKey(e.getKey())) {
                params.put(e.getKey(), e.getValue());
            }
        }
    }
}
