/* Stand-in for the TTNet SDK (not served; obfuscated name kept as the code calls it): RetrofitUtils. b() adds a global interceptor; execute() runs a request through the interceptors
 * and then does the real HTTP work over OkHttp (the stand-in for TTNet/Cronet). Each request's bytes and
 * time go to the connection-class sampler, and the host's monitor hook hears of it. */
package com.bytedance.ttnet.e;

import com.bytedance.frameworks.baselib.network.connectionclass.c;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.b.a_2;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.w;
import com.bytedance.ttnet.TTNetInit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class f {

    private static final List<a_2> INTERCEPTORS = new CopyOnWriteArrayList<>();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            // the address each request reached goes into its request info
            .addNetworkInterceptor(chain -> {
                com.bytedance.ttnet.b.b info = chain.request().tag(com.bytedance.ttnet.b.b.class);
                if (info != null) {
                    info.remoteIp = chain.connection().route().socketAddress().getAddress().getHostAddress();
                }
                return chain.proceed(chain.request());
            })
            .build();

    private f() {
    }

    public static void b(a_2 interceptor) {
        if (interceptor != null && !INTERCEPTORS.contains(interceptor)) {
            INTERCEPTORS.add(interceptor);
        }
    }

    /** Runs the request through every added interceptor, then over HTTP; the body as a String. */
    public static w<String> execute(Request request) throws Exception {
        return (w<String>) new Chain(0, request).j(request);
    }

    private static final class Chain implements a_2.a_3 {
        private final int index;
        private final Request request;

        Chain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request Ag() {
            return request;
        }

        @Override
        public w<?> j(Request r) throws Exception {
            if (index < INTERCEPTORS.size()) {
                return INTERCEPTORS.get(index).intercept(new Chain(index + 1, r));
            }
            return send(r);
        }
    }

    private static w<String> send(Request r) throws Exception {
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder().url(r.getUrl());
        for (b h : r.getHeaders()) {
            rb.addHeader(h.getName(), h.getValue());
        }
        RequestBody body = null;
        if (r.zW() != null) {
            body = RequestBody.create(MediaType.parse(r.zW().mimeType()), r.zW().getBytes());
        }
        rb.method(r.method, body);
        com.bytedance.ttnet.b.b info = new com.bytedance.ttnet.b.b();
        rb.tag(com.bytedance.ttnet.b.b.class, info);
        info.requestStart = System.currentTimeMillis();
        long began = System.nanoTime();
        Response resp;
        try {
            resp = CLIENT.newCall(rb.build()).execute();
        } catch (IOException e) {
            monitor(r, info, e);
            throw e;
        }
        try {
            List<b> headers = new ArrayList<>();
            for (String name : resp.headers().names()) {
                headers.add(new b(name, resp.header(name)));
            }
            String text = null;
            if (resp.body() != null) {
                resp.body().source().request(Long.MAX_VALUE);
                info.receivedByteCount = resp.body().source().buffer().size();
                text = resp.body().string();
            }
            c.wo().add(info.receivedByteCount, System.nanoTime() - began);
            monitor(r, info, resp.isSuccessful() ? null : new HttpResponseException(resp.code(), resp.message()));
            return new w<>(resp.code(), headers, text);
        } finally {
            resp.close();
        }
    }

    /** Tells the host's monitor hook (TTNetInit) of a finished request: ok, or the error it ended in. */
    private static void monitor(Request r, com.bytedance.ttnet.b.b info, Exception error) {
        info.requestEnd = System.currentTimeMillis();
        NetworkParams.MonitorProcessHook<com.bytedance.ttnet.b.b> hook = TTNetInit.getMonitorProcessHook();
        if (hook == null) {
            return;
        }
        if (error == null) {
            hook.monitorApiOk(info.requestStart, info.requestEnd, r.getUrl(), "", info);
        } else {
            hook.monitorApiError(info.requestStart, info.requestEnd, r.getUrl(), "", info, error);
        }
    }
}
