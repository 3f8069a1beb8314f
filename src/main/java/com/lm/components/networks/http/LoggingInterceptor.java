/*
 * Logs each request URL before sending it, and logs a failed send before rethrowing it.
 */
package com.lm.components.networks.http;

import android.text.TextUtils;

import com.lm.components.networks.NetworkLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long nsStart = System.nanoTime();
        NetworkLog.i("LoggingInterceptor", "Sending request %s", request.url());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // When the exception has no message the exception itself is logged. The rethrown
            // IOException carries the original as its cause under the message "proceed failed".
            NetworkLog.e("LoggingInterceptor", "Sending request %s failed, errMsg: %s",
                    request.url(), TextUtils.isEmpty(e.getMessage()) ? e : e.getMessage());
            throw new IOException("proceed failed", e);
        }
        response.request().url();
        return response;
    }
}
