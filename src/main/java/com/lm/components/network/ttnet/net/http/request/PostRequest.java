package com.lm.components.network.ttnet.net.http.request;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.c.h;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.w;
import com.bytedance.ttnet.e.f;
import com.lm.components.network.ttnet.service.TTNetService;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;

/**
 * A JSON POST through TTNet (its interceptors add the signed headers), on the caller's thread.
 * A 2xx answer goes to onSuccess with its body; anything else to onFailure with the body it had.
 */
public final class PostRequest {

    private static final String JSON = "application/json; charset=utf-8";

    private PostRequest() {
    }

    public static void send(int maxLength, String url, JSONObject params, TTNetService.Callback2 callback) throws Exception {
        byte[] body = (params == null ? "{}" : params.toString()).getBytes(Charset.forName("UTF-8"));
        w<String> resp;
        try {
            resp = f.execute(new Request(url, "POST", Collections.emptyList(), new h(JSON, body)));
        } catch (Exception e) {
            callback.onFailure(e, null);
            return;
        }
        String text = resp.body();
        if (!resp.isSuccessful()) {
            callback.onFailure(new HttpResponseException(resp.code(), "http status " + resp.code()), text);
        } else if (text != null && text.length() > maxLength) {
            callback.onFailure(new IOException("response longer than " + maxLength), null);
        } else {
            callback.onSuccess(text);
        }
    }
}
