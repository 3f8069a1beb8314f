/*
 * Process-wide entry point that sends HttpScene requests once setConfig has marked it initialised.
 * sendRequest picks a transport on each call. When ServiceSeeker finds no NetService, it posts
 * through TTNetServiceImpl and wraps the listener so answers arrive on the scene's looper;
 * otherwise it hands the scene to TtNetService.executeJsonPost on the config's executor. Response
 * bodies are turned into JSONObjects: an empty body gives an empty object, and unparsable success
 * text is reported as a failure. get() is a GET path without a scene, and the OkHttpClient comes
 * from a lazily created HttpSceneManager.
 */
package com.lm.components.networks;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.android.maya_faceu_android.net.NetCallback;
import com.android.maya_faceu_android.net.NetService;
import com.lm.components.network.ttnet.service.TTNetService;
import com.lm.components.network.ttnet.service.TTNetServiceImpl;
import com.lm.components.networks.http.HttpScene;
import com.lm.components.networks.http.HttpSceneManager;
import com.lm.components.networks.ttnet.TtNetService;

import my.maya.android.sdk.service_seek.ServiceSeeker;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    /**
     * volatile so that a setConfig call on one thread is seen by checkInited on other threads.
     */
    private volatile boolean mInited = false;

    /**
     * Holder idiom: the instance is built once, on the first getInstance call, with class
     * initialisation providing the locking.
     */
    private static class InstanceHolder {
        private static NetworkManager instance = new NetworkManager();
    }

    public static NetworkManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Must run before sendRequest or getOkHttpClient, which otherwise throw; the config is stored
     * before the flag is raised.
     */
    public void setConfig(NetworkConfig config) {
        NetworkConfigHolder.setConfig(config);
        mInited = true;
    }

    /**
     * Created lazily by getClient with double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private volatile HttpSceneManager client;

    /**
     * Looked up anew for every request, so a NetService registered later switches later requests
     * to that path.
     */
    private boolean hasNetService() {
        return ServiceSeeker.getService(NetService.class) != null;
    }

    /**
     * 在完成网络业务接口抽象，封装HttpScene后，上层即可拨打此方法进行网络请求
     * 该方法为异步
     */
    public void sendRequest(@NonNull final HttpScene scene, final HttpScene.SceneListener listener) {
        checkInited();

        if (!hasNetService()) {
            // Only this path wraps the listener; the other path attaches the listener to the scene
            // itself.
            requestByTTNet(scene, onSceneLooper(scene, listener));
        } else {
            requestByNetService(scene, listener);
        }
    }

    /**
     * The answer goes to the listener on the scene's looper (at once when it has none), as
     * HttpScene delivers its own answers.
     */
    private static HttpScene.SceneListener onSceneLooper(final HttpScene scene, final HttpScene.SceneListener listener) {
        return new HttpScene.SceneListener() {
            @Override
            public void onSuccess2(final HttpScene answered, final JSONObject jsonObject) {
                scene.postToLooper(() -> listener.onSuccess2(answered, jsonObject));
            }

            @Override
            public void onFailure2(final HttpScene answered, final JSONObject jsonObject) {
                scene.postToLooper(() -> listener.onFailure2(answered, jsonObject));
            }
        };
    }

    /**
     * Issues a GET without an HttpScene, so the listener gets null as the scene and its answer is
     * not posted to any looper. Unlike sendRequest, it does not check that setConfig ran first.
     */
    @WorkerThread
    public void get(@NonNull final String url, final HttpScene.SceneListener listener) throws Exception {
        TTNetServiceImpl.getOrCreate().get(url, new TTNetService.Callback2() {

            @Override
            public void onSuccess(@NotNull String jsonObject) {
                JSONObject object = new JSONObject();
                try {
                    // An empty body becomes an empty object; if parsing throws, object is still
                    // the initial empty object, and that is what onFailure2 receives.
                    if (TextUtils.isEmpty(jsonObject)) {
                        object = new JSONObject();
                    } else {
                        object = new JSONObject(jsonObject);
                    }

                    listener.onSuccess2(null, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure2(null, object);
                }
            }

            @Override
            public void onFailure(@NotNull Exception exception, @NotNull String body) {
                NetworkLog.d("NetworkManager", "onFailure  scene.getReqUrl() = %s, thread name  = %s", url, Thread.currentThread().getName());
                NetworkLog.e("NetworkManager", "request failure :" + exception.getMessage());
                final JSONObject object = new JSONObject();
                try {
                    JSONObject json;
                    if (TextUtils.isEmpty(body)) {
                        json = object;
                    } else {
                        json = new JSONObject(body);
                    }

                    // currentThreadTimeMillis counts this thread's CPU time, so the figure is the
                    // listener call's thread time, not wall-clock time.
                    long parseCostTime = SystemClock.currentThreadTimeMillis();
                    listener.onFailure2(null, json);
                    parseCostTime = SystemClock.currentThreadTimeMillis() - parseCostTime;
                    NetworkLog.d("NetworkManager", "parseCostTime = " + parseCostTime);
                } catch (JSONException e) {
                    exception.printStackTrace();
                    listener.onFailure2(null, object);
                }

            }
        });
    }

    private void requestByTTNet(@NonNull final HttpScene scene, final HttpScene.SceneListener listener) {
        TTNetServiceImpl.getOrCreate().post(scene.getUrl(), scene.getRequestBody(), new TTNetService.Callback2() {
            @Override
            public void onSuccess(String jsonObject) {
                JSONObject object = new JSONObject();
                try {
                    if (TextUtils.isEmpty(jsonObject)) {
                        object = new JSONObject();
                    } else {
                        object = new JSONObject(jsonObject);
                    }

                    // Here listener is the onSceneLooper wrapper, so the timed span covers only
                    // the posting to the looper, not the caller's handling.
                    long parseCostTime = SystemClock.currentThreadTimeMillis();
                    listener.onSuccess2(scene, object);
                    parseCostTime = SystemClock.currentThreadTimeMillis() - parseCostTime;
                    NetworkLog.d("NetworkManager", "parseCostTime = " + parseCostTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure2(scene, object);
                }
            }

            @Override
            public void onFailure(Exception exception, String body) {
                NetworkLog.d("NetworkManager", "onFailure  scene.getReqUrl() = %s, thread name  = %s", scene.getUrl(), Thread.currentThread().getName());
                NetworkLog.e("NetworkManager", "request failure :" + exception.getMessage());
                final JSONObject object = new JSONObject();
                try {
                    JSONObject json;
                    // A JSON failure body is passed through, e.g. an error body {"code":1} reaches
                    // onFailure2 as that object; an empty or unparsable body yields an empty
                    // object instead.
                    if (TextUtils.isEmpty(body)) {
                        json = object;
                    } else {
                        json = new JSONObject(body);
                    }

                    long parseCostTime = SystemClock.currentThreadTimeMillis();
                    listener.onFailure2(scene, json);
                    parseCostTime = SystemClock.currentThreadTimeMillis() - parseCostTime;
                    NetworkLog.d("NetworkManager", "parseCostTime = " + parseCostTime);
                } catch (JSONException e) {
                    exception.printStackTrace();
                    listener.onFailure2(scene, object);
                }
            }
        });
    }

    private void requestByNetService(@NonNull final HttpScene scene, final HttpScene.SceneListener listener) {
        NetworkConfigHolder.getConfig().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // The listener goes onto the scene before the request is issued, so it is in place
                // for anything the scene later delivers.
                scene.setListener(listener);

                NetworkLog.d("NetworkManager", "request HttpScene url = %s, thread name  = %s", scene.getUrl(), Thread.currentThread().getName());

                // A null body is sent as the empty string; any other body is sent as its
                // String.valueOf text.
                String requestBody = scene.getRequestBody() == null ? "" : String.valueOf(scene.getRequestBody());

                NetCallback extraCallback = TtNetService.getInstance().executeJsonPost(scene.getUrl(), requestBody, new NetService.NetServiceCallback() {

                });

                // A null handle is ignored, which leaves any extra callback already set on the
                // scene untouched.
                if (extraCallback != null) {
                    scene.setExtraCallback(extraCallback);
                }

            }
        });
    }

    /**
     * Throws before setConfig; otherwise the client comes from the shared HttpSceneManager, which
     * is created on first use.
     */
    public OkHttpClient getOkHttpClient() {
        checkInited();
        return getClient().getHttpClient();
    }

    private HttpSceneManager getClient() {
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    client = new HttpSceneManager();
                }
            }
        }
        return client;
    }

    /**
     * Thrown as an unchecked RuntimeException, so callers are not forced to declare or catch it.
     */
    private void checkInited() {
        if (!mInited) {
            throw new RuntimeException("NetworkManager should be inited first");
        }
    }
}
