/* Stand-in for the TTNet base library's BaseHttpRequestInfo: timing and route of one request. */
package com.bytedance.frameworks.baselib.network.http;

public class BaseHttpRequestInfo {
    public String remoteIp;
    public Object reqContext;
    public boolean downloadFile;
    public long appLevelRequestStart;
    public long beforeAllInterceptors;
    public long requestStart;
    public long responseBack;
    public long completeReadResponse;
    public long requestEnd;
    public int recycleCount;
    public int httpClientType;
    public long dnsTime;
    public long connectTime;
    public long sslTime;
    public long sendTime;
    public long ttfbMs;
    public long receiveTime;
    public long totalTime;
    public boolean isSocketReused;
    public long sentByteCount;
    public long receivedByteCount;
    public String requestLog;
    public Object extraInfo;
}
