package com.lm.components.network.ttnet.net.http.request;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.w;
import com.bytedance.ttnet.e.f;
import com.lm.components.network.ttnet.service.TTNetService;

import java.util.Collections;

/**
 * A GET through TTNet (its interceptors add the signed headers), on the caller's thread.
 */
public final class GetRequest {

    private GetRequest() {
    }

    public static void send(String url, TTNetService.Callback2 callback) throws Exception {
        w<String> resp;
        try {
            resp = f.execute(new Request(url, "GET", Collections.emptyList(), null));
        } catch (Exception e) {
            callback.onFailure(e, null);
            return;
        }
        if (resp.isSuccessful()) {
            callback.onSuccess(resp.body());
        } else {
            callback.onFailure(new HttpResponseException(resp.code(), "http status " + resp.code()), resp.body());
        }
    }
}
