package com.lm.components.network.ttnet;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.w;
import com.bytedance.ttnet.e.f;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Plain GETs for the TTNet depend, and the status code a request failure stands for.
 */
public final class NetworkRequestUtils {

    /** Failure kinds, below the HTTP range. */
    public static final int STATUS_UNKNOWN = 1;
    public static final int STATUS_TIMEOUT = 2;
    public static final int STATUS_NO_HOST = 3;
    public static final int STATUS_CONNECT = 4;

    private NetworkRequestUtils() {
    }

    /**
     * GETs the url; the body, or an IOException for a non-2xx answer. A body longer than
     * maxLength characters is refused.
     */
    public static String executeGet(int maxLength, String url) throws Exception {
        w<String> resp = f.execute(new Request(url, "GET", Collections.emptyList(), null));
        if (!resp.isSuccessful()) {
            throw new HttpResponseException(resp.code(), "http status " + resp.code());
        }
        String body = resp.body();
        if (body != null && maxLength > 0 && body.length() > maxLength) {
            throw new IOException("response longer than " + maxLength);
        }
        return body;
    }

    /** The HTTP status of a failed request, or one of the STATUS_ kinds. */
    public static int checkHttpRequestException(Throwable t, String[] remoteIp) {
        if (t instanceof HttpResponseException) {
            return ((HttpResponseException) t).getStatusCode();
        }
        if (t instanceof SocketTimeoutException) {
            return STATUS_TIMEOUT;
        }
        if (t instanceof UnknownHostException) {
            return STATUS_NO_HOST;
        }
        if (t instanceof ConnectException) {
            return STATUS_CONNECT;
        }
        return STATUS_UNKNOWN;
    }
}
