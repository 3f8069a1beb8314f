/*
 * Wraps one JSON POST request and turns its outcome into success or failure callbacks. The body
 * comes from a parameter map or a given JSONObject. execute enqueues the request on an OkHttp
 * client with common headers, and OkHttp then calls onResponse or onFailure on its own thread. The
 * result reaches the listener on the given looper, or inline when the looper is null. Each outcome
 * also goes to the manager's SceneCallback so the manager can drop its record of the scene.
 * execute must run before any callback, since both paths use the sceneCallback it stores.
 */
package com.lm.components.networks.http;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.android.maya_faceu_android.net.NetCallback;
import com.lm.components.networks.CommonParams2;
import com.lm.components.networks.NetworkConfigHolder;
import com.lm.components.networks.NetworkLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpScene implements Callback {

    public interface SceneListener {
        @UiThread
        void onSuccess2(HttpScene scene, JSONObject jsonObject);

        @UiThread
        void onFailure2(HttpScene scene, JSONObject jsonObject);
    }

    private SceneListener listener;
    private HttpSceneManager.SceneCallback sceneCallback;
    private NetCallback extraCallback;


    // call在执行后不为空
    private Call call = null;

    // 通用参数字典
    private CommonParams2 commonParams = null;

    // 请求自定义的参数
    private Map<String, Object> params = new HashMap<>();

    // 最终请求时候的body
    private JSONObject requestBody;

    // 最终请求的url
    private String url;

    // 查询结果
    private JSONObject responseJson;
    private IOException networkException;

    /**
     * The thread on which listener callbacks run. When null they run on the calling thread, which
     * is OkHttp's callback thread.
     */
    private Looper looper;

    public HttpScene(String url, Map<String, Object> params, Looper looper) {
        this.params = params;
        this.url = url;
        this.requestBody = new JSONObject();
        this.looper = looper;
        try {
            // Null values are skipped, so a key mapped to null is left out of the body rather than
            // sent as JSON null. A JSONException stops the copy and keeps the keys already put.
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    requestBody.put(key, value);
                }
            }
        } catch (JSONException e) {
            NetworkLog.e("HttpScene", "copy data failed: " + e.getMessage());
        }

    }

    public HttpScene(String url, JSONObject params, Looper looper) {
        this.url = url;
        // The given object is used as the body itself. It is serialized only in execute, so
        // changes made to it before then are sent.
        this.requestBody = params;
        this.looper = looper;
    }

    public String getUrl() {
        return url;
    }

    public void setListener(SceneListener listener) {
        this.listener = listener;
    }

    public void execute(OkHttpClient httpClient, HttpSceneManager.SceneCallback sceneCallback) {
        this.sceneCallback = sceneCallback;

        RequestBody body = RequestBody.create(MediaTypes.JSON_TYPE, requestBody.toString());
        CommonParams2 commonParams = this.commonParams;
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Cache-Control", "no-cache")
                .post(body);

        RequestHeaders.addCommonHeaders(requestBuilder, this.commonParams);
        // Config headers are added after the common ones. See RequestHeaders for what happens when
        // names repeat.
        RequestHeaders.addHeaderMap(requestBuilder,NetworkConfigHolder.getConfig().getCommonHeaders());

        call = httpClient.newCall(requestBuilder.build());
        call.enqueue(this);
    }

    /**
     * Cancelling before execute only logs. Cancelling a running call makes OkHttp report it
     * through onFailure.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        } else {
            NetworkLog.e("HttpScene", "want to cancel HttpScene, but mThisCall is null");
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // The exception is stored inside the posted task, so it becomes visible only when the task
        // runs. responseJson may be null here, or may hold a parsed error body.
        if (listener != null) {
            postToLooper(new Runnable() {
                @Override
                public void run() {
                    HttpScene.this.networkException = e;
                    listener.onFailure2(HttpScene.this, responseJson);
                }
            });
        }

        // Runs at once on the current thread, not on the looper. The scene is reported as finished
        // even when there is no listener.
        sceneCallback.onSceneFinished(this, listener);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        try {
            boolean isFromSticker = call.request().url().toString().equals("https://sticker-dev5.app.example/api/v3/stickers");
            long t = System.currentTimeMillis();
            String bodyString = response.body() == null ? null : response.body().string();
            // responseJson is set before the abvers lookup, so a body without abvers still reaches
            // the checks below. A missing or non-JSON body leaves it null.
            responseJson = new JSONObject(bodyString);
            if (isFromSticker) {
                NetworkLog.e("EffectUpdateExecutor", "   -------------conver sticket to json object take:" + (System.currentTimeMillis() - t));
            }
            String abvers = responseJson.getString("abvers");
            NetworkConfigHolder.getConfig().onAbversChanged(abvers);
            NetworkLog.i("HttpScene", "url:" + url + ";abvers:" + abvers);

        } catch (Exception e) {
            NetworkLog.e("HttpScene", "JSONException while get abvers, " + e.getMessage());
        }

        try {
            // The order matters. A status other than 200 fails first even if the body parsed. Then
            // a ret of 0 succeeds, any other ret fails, and a missing or non-integer ret fails
            // with errmsg in the message.
            if (response.code() != 200) {
                NetworkLog.e("HttpScene", "http status: " + response.code());
                onFailure(call, new IOException("Response error, error code = " + response.code()));
                return;
            }

            if (this.responseJson != null) {
                String errMsg = responseJson.optString("errmsg");
                NetworkLog.i("HttpScene", "reqUrl: %s, errMsg: %s", url, errMsg);

                try {
                    int code = responseJson.getInt("ret");
                    if (code == 0) {
                        onSuccess();
                    } else {
                        onFailure(call, new IOException("Response error, error code = " + responseJson.getInt("ret")));
                    }
                } catch (JSONException e) {
                    onFailure(call, new IOException("Error message = " + errMsg + ", exception = " + e.toString()));
                }
            } else {
                onFailure(call, new IOException("Response body is null"));
            }
        } finally {
            // The response is closed on every path, including the early return.
            response.close();
        }
    }

    void onSuccess() {
        if (listener != null) {
            postToLooper(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess2(HttpScene.this, responseJson);
                }
            });
        }

        sceneCallback.onSceneFinished(this, listener);
    }

    /**
     * A new Handler is made for each post. With no looper the task runs synchronously on the
     * current thread.
     */
    public void postToLooper(Runnable runnable) {
        if (looper != null) {
            Handler handler = new Handler(looper);
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public JSONObject getRequestBody() {
        return requestBody;
    }


    public void setExtraCallback(NetCallback extraCallback) {
        this.extraCallback = extraCallback;
    }
}
