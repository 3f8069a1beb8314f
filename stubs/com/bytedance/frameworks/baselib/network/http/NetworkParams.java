/* Stand-in for the TTNet base library's NetworkParams: the hooks the host gives the network stack
 * (common params for each API call, and monitoring of each call). */
package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

public final class NetworkParams {

    private NetworkParams() {
    }

    public interface ApiProcessHook<T extends BaseHttpRequestInfo> {
        void onTryInit();

        void handleApiOk(String url, long time, T info);

        void handleApiError(String url, Throwable e, long time, T info);

        String addRequestVertifyParams(String url, boolean isAddCommonParam, Object... extra);

        String addCommonParams(String url, boolean isApi);

        void putCommonParams(Map params, boolean isApi);
    }

    public interface MonitorProcessHook<T extends BaseHttpRequestInfo> {
        void monitorApiError(long start, long end, String url, String apiType, T info, Throwable tr);

        void monitorApiOk(long start, long end, String url, String apiType, T info);
    }
}
