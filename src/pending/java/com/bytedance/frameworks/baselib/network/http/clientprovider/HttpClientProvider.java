/*
 * Hands out the shared default HttpClient by delegating through a static holder to
 * DefaultClientBuilder.
 */
package com.bytedance.frameworks.baselib.network.http.clientprovider;

import com.bytedance.frameworks.baselib.network.http.clientprovider.builder.DefaultClientBuilder;
import com.bytedance.frameworks.baselib.network.http.HttpClient;

/**
 * Provide default implemented HttpClient.
 */
public class HttpClientProvider {

    /**
     * Created once at class initialisation; every getHttpClient call, whatever its tag, goes
     * through this instance.
     */
    static final ClientHolder holder = new ClientHolder();

    static private class ClientHolder {

        public HttpClient getDefaultClient() {
            return DefaultClientBuilder.getHttpClient();
        }
    }

    /**
     * Provide default HttpClient; the tag is currently ignored.
     */
    public static HttpClient getHttpClient(String tag) {
        return holder.getDefaultClient();
    }

}
