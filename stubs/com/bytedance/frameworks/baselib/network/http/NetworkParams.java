/* Stand-in for the TTNet base library's NetworkParams: the hooks the host gives the network stack
 * (common params for each API call, and monitoring of each call), and its DNS choice (no custom
 * resolver is installed on this host: the system DNS answers). */
package com.bytedance.frameworks.baselib.network.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public final class NetworkParams {

    private static DnsResolver dnsResolver;

    private NetworkParams() {
    }

    /** Nothing is held that must be set up before a client is built. */
    public static void prepare() {
    }

    public static boolean useCustomDns() {
        return dnsResolver != null;
    }

    public static DnsResolver getDnsResolver() {
        return dnsResolver;
    }

    public interface DnsResolver {
        List<InetAddress> lookup(String hostname) throws UnknownHostException;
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
