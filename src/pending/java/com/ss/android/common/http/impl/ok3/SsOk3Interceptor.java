/*
 * Adds a per-request ticket header to outgoing OkHttp requests, records the ticket echoed in the
 * response, and reports session cookies set by hosts ending in .service.example. intercept first
 * asks RequestTicketUtil for a ticket for the URL, then proceeds and stores the returned ticket
 * and remote address in an HttpRequestInfo. Finally it scans Set-Cookie headers for sessionid and
 * tt_sessionid and sends a set_cookie event for each value found. Each step swallows its own
 * exceptions, so a failure in ticketing or reporting does not stop the response. One shared
 * instance comes from inst().
 */
package com.ss.android.common.http.impl.ok3;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.parser.CookieParser;
import com.ss.android.common.http.HttpRequestInfo;
import com.ss.android.common.util.RequestTicketUtil;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SsOk3Interceptor implements Interceptor {

    /**
     * volatile lets the double-checked locking in inst() publish a fully built instance to other
     * threads.
     */
    private static volatile SsOk3Interceptor sInstance;

    private SsOk3Interceptor() {
    }

    public static SsOk3Interceptor inst() {
        if (sInstance == null) {
            synchronized (SsOk3Interceptor.class) {
                if (sInstance == null) {
                    sInstance = new SsOk3Interceptor();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String uriStr = request.url().toString();
        // Stays null when no ticket is generated; checkReqTicket receives it either way.
        String reqTicket = null;
        try {
            Request.Builder requestBuilder = request.newBuilder();
            // If anything here throws, request keeps its original value and goes out without the
            // header.
            reqTicket = RequestTicketUtil.tryGenReqTicket(uriStr);
            if (!StringUtils.isEmpty(reqTicket)) {
                requestBuilder.b("X-SS-REQ-TICKET", reqTicket);
            }
            request = requestBuilder.build();
        } catch (Throwable e) {
        }

        Response response = chain.proceed(request);
        HttpRequestInfo requestInfo = new HttpRequestInfo();
        try {
            // The returned ticket, the sent ticket and requestInfo all go to checkReqTicket;
            // requestInfo is read again below for the cookie report.
            String respReqTicket = response.header("X-SS-REQ-TICKET");
            requestInfo.remoteIp = response.header("x-snssdk.remoteaddr");
            RequestTicketUtil.checkReqTicket(uriStr, reqTicket, respReqTicket, requestInfo);
        } catch (Throwable e) {
        }

        // Report session cookies set by the service hosts
        try {
            URI url = request.url().uri();
            // Only hosts ending in .service.example are inspected; any other host gets the
            // response back at once.
            if (!url.getHost().endsWith(".service.example")) {
                return response;
            }
            String[] cookieKeys = new String[]{"Set-Cookie",};
            String[] ssCookies = new String[]{"sessionid", "tt_sessionid",};
            for (String key : cookieKeys) {
                List<String> cookies = response.headers(key);
                if (cookies != null && cookies.size() > 0) {
                    for (String cookie : cookies) {
                        for (String ssCookie : ssCookies) {
                            // Each Set-Cookie header is checked for each cookie name, so an event
                            // goes out for every header and name pair whose parsed value is
                            // non-empty.
                            String ss_cookie_value = CookieParser.getCookieValue(cookie, ssCookie);
                            if (Logger.debug()) {
                                Logger.d("SsOkHttpClient", ss_cookie_value);
                            }
                            if (!StringUtils.isEmpty(ss_cookie_value)) {
                                int code = response.code();
                                // Holds requestInfo.reqTicketUnmatch as left by checkReqTicket and
                                // passes it on unchanged.
                                boolean reqTicketMatch = requestInfo.reqTicketUnmatch;
                                JSONObject customJo = new JSONObject();
                                try {
                                    String query = url.getRawQuery();
                                    if (!StringUtils.isEmpty(query)) {
                                        customJo.put("url_query", query);
                                    }
                                } catch (Throwable e) {
                                }

                                if (!StringUtils.isEmpty(requestInfo.remoteIp)) {
                                    customJo.put("remote_ip", requestInfo.remoteIp);
                                }

                                if (response.g() != null) {
                                    // The case-insensitive, per-line regex keeps each line's
                                    // set-cookie name but drops its value, so 'Set-Cookie:
                                    // sessionid=abc' becomes 'Set-Cookie:'.
                                    customJo.put("header_list", response.g().toString()
                                            .replaceAll("(?im)^(set-cookie):.*$", "$1:"));
                                }
                                // Cuts the query off the original URL string for the event, so
                                // '.../p?x=1' gives '.../p'; without a '?', the whole string is
                                // used.
                                int qPos = uriStr.indexOf("?");
                                if (qPos == -1) {
                                    qPos = uriStr.length();
                                }
                                RequestTicketUtil.sendSetCookieEvent("set_cookie",
                                        uriStr.substring(0, qPos),
                                        code, reqTicketMatch, customJo);
                            }
                        }
                    }
                }
            }

        } catch (Throwable e) {
        }
        return response;
    }
}
