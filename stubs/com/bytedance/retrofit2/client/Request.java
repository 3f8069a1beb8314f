/* Stand-in for the maker's TTNet retrofit (not served; obfuscated name kept as the code calls it): a request (url, method, headers, body). zZ() gives a builder from it; zW() is the body. */
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.c.h;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Request {

    public final String method;
    private final String url;
    private final List<b> headers;
    private final h body;

    public Request(String url, String method, List<b> headers, h body) {
        this.url = url;
        this.method = method;
        this.headers = headers == null ? Collections.<b>emptyList() : new ArrayList<>(headers);
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public List<b> getHeaders() {
        return Collections.unmodifiableList(headers);
    }

    public h zW() {
        return body;
    }

    public Builder zZ() {
        return new Builder(this);
    }

    public static final class Builder {
        private String url;
        private String method;
        private List<b> headers;
        private h body;

        Builder(Request r) {
            url = r.url;
            method = r.method;
            headers = new ArrayList<>(r.headers);
            body = r.body;
        }

        /** Sets the headers (replacing the ones it had). */
        public Builder z(List<b> headers) {
            this.headers = new ArrayList<>(headers);
            return this;
        }

        /** Sets the method and the body. */
        public Builder b(String method, h body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Request Ab() {
            return new Request(url, method, headers, body);
        }
    }
}
