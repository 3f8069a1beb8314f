/* Stand-in for the maker's TTNet retrofit (not served; obfuscated name kept as the code calls it): a response (SsResponse): status code, headers and the body. */
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.a.b;

import java.util.List;

public final class w<T> {

    private final int code;
    private final List<b> headers;
    private final T body;

    public w(int code, List<b> headers, T body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public List<b> headers() {
        return headers;
    }

    public T body() {
        return body;
    }
}
