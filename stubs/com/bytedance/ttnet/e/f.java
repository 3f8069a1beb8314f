/* Stand-in for the TTNet SDK (not served; obfuscated name kept as the code calls it): RetrofitUtils. b() adds a global interceptor; execute() runs a request through the interceptors
 * and then does the real HTTP work over OkHttp (the stand-in for TTNet/Cronet). */
package com.bytedance.ttnet.e;

import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.b.a_2;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.w;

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
        Response resp = CLIENT.newCall(rb.build()).execute();
        try {
            List<b> headers = new ArrayList<>();
            for (String name : resp.headers().names()) {
                headers.add(new b(name, resp.header(name)));
            }
            String text = resp.body() == null ? null : resp.body().string();
            return new w<>(resp.code(), headers, text);
        } finally {
            resp.close();
        }
    }
}
