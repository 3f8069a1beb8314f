/*
 * Turns completion callbacks from the HTTP layer into monitor reports. The two hook overrides cast
 * the generic request info and hand off to monitorApiError or reportApiOk. Each of those builds an
 * extra JSON object from the exception, the request's remote IP and indexes, and, when request
 * info is present, timing fields plus bandwidth and client flags. It then sends that object
 * through LogReporter along with the network type read from the Context given at construction.
 * Per-kind log switches decide which reports a file download sends, and both paths catch every
 * Throwable, so a monitoring failure is only printed.
 */
package com.lm.components.network.ttnet.hook;

import android.content.Context;
import android.util.Log;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.ttnet.e.g;
import com.lm.components.network.ttnet.NetworkRequestUtils;
import com.lm.components.network.ttnet.depend.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitor implements NetworkParams.MonitorProcessHook {
    private Context mContext;
    
    @Override
    public void monitorApiError(long monitorStartTime, long monitorEndTime,
                                String monitorUrl, String apiType, BaseHttpRequestInfo requestInfo,
                                Throwable tr) {
        // The cast selects the overload below instead of recursing into this method; a requestInfo
        // that is not of the cast type throws ClassCastException here, outside the overload's try,
        // while null passes through.
        monitorApiError(monitorStartTime, monitorEndTime, monitorUrl,
                apiType, (com.bytedance.ttnet.b.b) requestInfo, tr);
    }

    @Override
    public void monitorApiOk(long monitorStartTime,long monitorEndTime,
                             String monitorUrl, String apiType, BaseHttpRequestInfo requestInfo) {
        // Same cast rule as the error callback; success goes to reportApiOk.
        reportApiOk(monitorStartTime, monitorEndTime,
                monitorUrl, apiType, (com.bytedance.ttnet.b.b)requestInfo);
    }

    NetworkMonitor(Context context) {
        mContext = context;
    }

    public void monitorApiError(long monitorStartTime,long monitorEndTime,
                                String monitorUrl,String apiType,
                                com.bytedance.ttnet.b.b requestInfo,Throwable tr) {
        try {
            // One-slot out array so checkHttpRequestException can hand back a remote IP alongside
            // the status code; if the slot stays empty, requestInfo supplies the IP below.
            String[] ipAddrs = new String[1];
            int status = NetworkRequestUtils.checkHttpRequestException(tr,ipAddrs);
            JSONObject extra = new JSONObject();
            if (tr != null && !StringUtils.isEmpty(tr.getClass().getName())) {
                extra.put("ex_name", tr.getClass().getName());
                // The message is added when status is 1 and ex_message_open is on, or whenever
                // debug_ex_message_open is on; ex_message_open is only queried when status is 1.
                // E.g. status 404 with only ex_message_open on adds just ex_name.
                if ((status == 1 && LogReporter.getLogTypeSwitch("ex_message_open")) || LogReporter.getLogTypeSwitch("debug_ex_message_open")) {
                    String exMsg = g.p(tr);
                    if (!StringUtils.isEmpty(exMsg)) {
                        extra.put("ex_message", exMsg);
                    }
                    String cronetExMsg = com.bytedance.ttnet.b_2.At();
                    if (!StringUtils.isEmpty(cronetExMsg)) {
                        extra.put("cronet_init_ex_message", cronetExMsg);
                    }
                }
            }
            putErrorCodes(tr, extra);
            if (StringUtils.isEmpty(ipAddrs[0])) {
                if (requestInfo != null) {
                    // A null remoteIp becomes an empty string here; index and httpIndex are added
                    // only when positive, so zero or negative values leave those keys out.
                    ipAddrs[0] = requestInfo.remoteIp != null ? requestInfo.remoteIp : "";
                    if (requestInfo.reqContext != null) {
                        if (((com.bytedance.ttnet.b.e) requestInfo.reqContext).aGI > 0) {
                            extra.put("index", ((com.bytedance.ttnet.b.e) requestInfo.reqContext).aGI);
                        }
                        if (((com.bytedance.ttnet.b.e) requestInfo.reqContext).aGH > 0) {
                            extra.put("httpIndex", ((com.bytedance.ttnet.b.e) requestInfo.reqContext).aGH);
                        }
                    }
                }
            }
            putRequestTiming(requestInfo, extra);
            int netType = NetworkUtils.getNetworkType(mContext).getValue();
            // Any status outside 200–399 (e.g. 1, 404 or 500) logs when the header base reports
            // debug and tr is present, and passes monitorUrl to the config object for this
            // Context; 200–399 skips both.
            if (status >= 400 || status < 200) {
                if (ServiceLocator.getHeaderBase().isDebug()) {
                    if (tr != null) {
                        Log.d("AppConfig", "status = " + status + " tr = " + tr.getMessage());
                    }
                }
                com.bytedance.ttnet.config.a_2.bL(mContext).cK(monitorUrl);
            }
            // For downloads each report kind is sent only if its own switch is on; for other
            // requests both reportError and reportSuccess go out with the same status and extra
            // object.
            if (requestInfo != null && requestInfo.downloadFile){
                if (LogReporter.getLogTypeSwitch("downloadFileError")) {
                    LogReporter.reportError(monitorStartTime,monitorEndTime,
                            monitorUrl, ipAddrs[0], apiType, status,netType, extra);
                }
                if (LogReporter.getLogTypeSwitch("downloadFileSuccess")) {
                    LogReporter.reportSuccess(monitorStartTime,monitorEndTime,
                            monitorUrl, ipAddrs[0], apiType, status,netType, extra);
                }
            }
            else {
                LogReporter.reportError(monitorStartTime,monitorEndTime,
                        monitorUrl, ipAddrs[0], apiType, status,netType, extra);
                LogReporter.reportSuccess(monitorStartTime,monitorEndTime,
                        monitorUrl, ipAddrs[0], apiType, status,netType, extra);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void reportApiOk(long monitorStartTime,long monitorEndTime,
                            String monitorUrl,String apiType,com.bytedance.ttnet.b.b requestInfo) {
        try {
            String[] ipAddrs = new String[1];
            JSONObject extra = new JSONObject();
            // monitorUrl must be non-null: a null throws inside the try, so nothing is reported
            // and the stack trace is printed. The retry marker in the query adds
            // log_config_retry=1.
            if (monitorUrl.contains("&config_retry=b")) {
                extra.put("log_config_retry", 1);
            }
            // Nothing fills ipAddrs before this check, unlike the error path; a null remoteIp is
            // passed on as null rather than an empty string.
            if (StringUtils.isEmpty(ipAddrs[0])) {
                if (requestInfo != null) {
                    ipAddrs[0] = requestInfo.remoteIp;
                    if (requestInfo.reqContext != null) {
                        if (((com.bytedance.ttnet.b.e) requestInfo.reqContext).aGI > 0) {
                            extra.put("index", ((com.bytedance.ttnet.b.e) requestInfo.reqContext).aGI);
                        }
                        if (((com.bytedance.ttnet.b.e) requestInfo.reqContext).aGH > 0) {
                            extra.put("httpIndex", ((com.bytedance.ttnet.b.e) requestInfo.reqContext).aGH);
                        }
                    }
                }
            }
            putRequestTiming(requestInfo, extra);
            int netType = NetworkUtils.getNetworkType(mContext).getValue();
            // Success reports always carry status 200; downloads need the downloadFileSuccess
            // switch, while other requests are reported unconditionally.
            if (requestInfo != null && requestInfo.downloadFile){
                if (LogReporter.getLogTypeSwitch("downloadFileSuccess")) {
                    LogReporter.reportSuccess(monitorStartTime,monitorEndTime,
                            monitorUrl, ipAddrs[0], apiType, 200,netType, extra);
                }
            }
            else {
                LogReporter.reportSuccess(monitorStartTime,monitorEndTime,
                        monitorUrl, ipAddrs[0], apiType, 200, netType, extra);
            }
            Log.i("TTNET",
                    "network report:" + "status:ok url=" + monitorUrl);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Does nothing when either argument is null. Bandwidth and client flags go in first, then the
     * stage timestamps and recycle count; per-phase timing, byte counts, remote IP and request log
     * are added only for httpClientType 0. A JSONException stops the remaining puts but keeps keys
     * already written.
     */
    private void putRequestTiming(com.bytedance.ttnet.b.b info,JSONObject json) {
        if (info == null || json == null) {
            return;
        }
        putNetworkInfo(json);
        try {
            json.put("appLevelRequestStart",info.appLevelRequestStart);
            json.put("beforeAllInterceptors",info.beforeAllInterceptors);
            json.put("requestStart", info.requestStart);
            json.put("responseBack", info.responseBack);
            json.put("completeReadResponse", info.completeReadResponse);
            json.put("requestEnd", info.requestEnd);
            json.put("recycleCount", info.recycleCount);
            if (info.httpClientType == 0) {
                json.put("timing_dns", info.dnsTime);
                json.put("timing_connect",info.connectTime);
                json.put("timing_ssl", info.sslTime);
                json.put("timing_send", info.sendTime);
                json.put("timing_waiting", info.ttfbMs);
                json.put("timing_receive", info.receiveTime);
                json.put("timing_total", info.totalTime);
                json.put("timing_isSocketReused",info.isSocketReused);
                json.put("timing_totalSendBytes",info.sentByteCount);
                json.put("timing_totalReceivedBytes",info.receivedByteCount);
                json.put("timing_remoteIP",info.remoteIp);
                json.put("request_log", info.requestLog);
            }
            if (info.extraInfo != null) {
                json.put("req_info", info.extraInfo);
            }
            json.put("download", info.downloadFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    // Pulls the numeric cronet error codes out of the exception message.
    private void putErrorCodes(Throwable tr, JSONObject json) {
        if (tr == null || json == null) {
            return;
        }
        try {
            String msg = tr.getMessage();
            if (StringUtils.isEmpty(msg)) {
                return;
            }
            int msgLen = msg.length();
            String errorCode = "ErrorCode=";

            // Scanning starts right after the first 'ErrorCode='; space separators are skipped,
            // '-' and digits are kept, and the first other character ends the value. E.g. 'net
            // error ErrorCode= -105, InternalErrorCode=3' yields '-105' here and '3' from the
            // second scan.
            int index = msg.indexOf(errorCode);
            if (index != -1) {
                StringBuilder sb = new StringBuilder();
                for (int i = index + errorCode.length(); i < msgLen; i++) {
                    char ch = msg.charAt(i);
                    if (Character.isSpaceChar(ch)) {
                        continue;
                    } else if (ch == '-' || Character.isDigit(ch)) {
                        sb.append(ch);
                    } else {
                        break;
                    }
                }
                // A marker followed by no digit or '-' (e.g. 'ErrorCode=abc') adds no key.
                if (sb.length() > 0) {
                    json.put("cronet_error_code",sb.toString());
                }
            }

            // The second scan follows the same rules with its own marker and key; the two keys are
            // set independently, so either, both or neither may appear.
            String internalErrorCode = "InternalErrorCode=";
            index = msg.indexOf(internalErrorCode);
            if (index != -1) {
                StringBuilder sb = new StringBuilder();
                for (int i = index + internalErrorCode.length(); i < msgLen; i++) {
                    char ch = msg.charAt(i);
                    if (Character.isSpaceChar(ch)) {
                        continue;
                    } else if (ch == '-' || Character.isDigit(ch)) {
                        sb.append(ch);
                    } else {
                        break;
                    }
                }
                if (sb.length() > 0) {
                    json.put("cronet_internal_error_code",sb.toString());
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * nt_band_width and cdn_nt_band_width come from two separate helpers, cronet_open comes from
     * the config object for mContext, and the last two keys are fixed at true and false. A throw
     * stops the later keys and is only printed.
     */
    private void putNetworkInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            json.put("nt_band_width",com.bytedance.frameworks.baselib.network.connectionclass.c.wo().wp());
            json.put("cdn_nt_band_width",com.bytedance.frameworks.baselib.network.connectionclass.a_2.wm().wp());
            json.put("cronet_open",com.bytedance.ttnet.config.a_2.bL(mContext).Aw());
            json.put("cronet_plugin_install",true);
            json.put("cronet_crash",false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
}
