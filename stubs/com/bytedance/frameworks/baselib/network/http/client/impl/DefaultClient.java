/* Stand-in for the TTNet base library's DefaultClient (not served): runs a Retrofit-fork request
 * over OkHttp 3 and reads the whole answer. */
package com.bytedance.frameworks.baselib.network.http.client.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.client.Client;
import retrofit2.client.Header;
import retrofit2.client.Request;
import retrofit2.client.Response;
import retrofit2.mime.TypedByteArray;
import retrofit2.mime.TypedOutput;

public class DefaultClient implements Client {

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    @Override
    public Response execute(Request request) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Header h : request.getHeaders()) {
            builder.addHeader(h.getName(), h.getValue());
        }
        TypedOutput body = request.getBody();
        RequestBody requestBody = null;
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer.outputStream());
            requestBody = RequestBody.create(MediaType.parse(body.mimeType()), buffer.readByteArray());
        }
        builder.method(request.getMethod(), requestBody);
        try (okhttp3.Response r = HTTP.newCall(builder.build()).execute()) {
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < r.headers().size(); i++) {
                headers.add(new Header(r.headers().name(i), r.headers().value(i)));
            }
            MediaType type = r.body() == null ? null : r.body().contentType();
            byte[] bytes = r.body() == null ? new byte[0] : r.body().bytes();
            return new Response(r.code(), headers,
                    new TypedByteArray(type == null ? null : type.toString(), bytes));
        }
    }
}
