/*
 * Owns a shared OkHttp client and tracks running HTTP scenes per listener so they can be cancelled
 * as a group. Work arrives as messages on a dedicated handler thread: 1 starts a scene, 2 cancels
 * every scene of a listener, 3 cancels all calls, and 4 removes a finished scene. Finished scenes
 * post message 4 through sceneCallback. When every change comes through the handler, sceneSets is
 * touched from that one thread only.
 */
package com.lm.components.networks.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lm.components.networks.NetworkConfigHolder;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class HttpSceneManager {

    public interface SceneCallback {
        void onSceneFinished(HttpScene scene, HttpScene.SceneListener listener);
    }

    static class SceneEntry {
        HttpScene scene;
        HttpScene.SceneListener listener;
    }

    OkHttpClient httpClient;

    Scheduler scheduler;

    /**
     * Called on the scene's callback thread. It only wraps the scene and listener and hands them
     * to the handler thread, rather than touching sceneSets directly.
     */
    SceneCallback sceneCallback = new SceneCallback() {
        @Override
        public void onSceneFinished(HttpScene scene, HttpScene.SceneListener listener) {
            SceneEntry entry = new SceneEntry();
            entry.scene = scene;
            entry.listener = listener;
            handler.sendMessage(handler.obtainMessage(4, entry));
        }
    };

    /**
     * Maps a listener to its running scenes. The entry is removed when its set becomes empty or
     * when its scenes are cancelled.
     */
    Map<HttpScene.SceneListener, Set<HttpScene>> sceneSets;

    Handler handler;

    public HttpSceneManager() {
        ExecutorService executorService = NetworkConfigHolder.getConfig().getExecutor();

        // Calls run on the executor from the network config, with a 20 second connect timeout and
        // 40 second read and write timeouts. Every request passes through LoggingInterceptor.
        httpClient = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(executorService))
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .build();

        scheduler = Schedulers.from(executorService);


        sceneSets = new HashMap<>();

        HandlerThread handlerThread = new HandlerThread("scenequeuethread");
        handlerThread.start();
        handler = new SceneHandler(handlerThread.getLooper(), this);
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    void startScene(SceneEntry entry) {
        entry.scene.setListener(entry.listener);
        entry.scene.execute(httpClient, sceneCallback);

        // Scenes are grouped by listener. A null listener groups its scenes under the null key,
        // which HashMap allows.
        Set<HttpScene> currentScenes = sceneSets.get(entry.listener);
        if (currentScenes == null) {
            currentScenes = new HashSet<>();
            sceneSets.put(entry.listener, currentScenes);
        }

        if (currentScenes.contains(entry.scene)) {
            throw new RuntimeException("scene is already in running");
        }
        currentScenes.add(entry.scene);
    }

    void cancelAll() {
        httpClient.dispatcher().cancelAll();
    }

    void cancelScenes(HttpScene.SceneListener listener) {
        Set<HttpScene> currentScenes = sceneSets.get(listener);
        if (currentScenes == null) {
            return;
        }

        // Each call is cancelled and the whole set is dropped. The cancelled scenes still post
        // message 4 later, which then finds no set and returns.
        for (HttpScene scene : currentScenes) {
            scene.cancel();
        }

        sceneSets.remove(listener);
    }

    /**
     * Cancels no call. It removes a finished scene from its listener's set and drops the set once
     * it is empty.
     */
    void cancelScenes(SceneEntry entry) {
        Set<HttpScene> currentScenes = sceneSets.get(entry.listener);
        if (currentScenes == null) {
            return;
        }

        currentScenes.remove(entry.scene);
        if (currentScenes.size() == 0) {
            sceneSets.remove(entry.listener);
        }
    }

    static class SceneHandler extends Handler {

        /**
         * Held weakly so that the handler thread doesn't keep the manager reachable. Once the
         * manager is collected, messages are ignored.
         */
        WeakReference<HttpSceneManager> managerRef;

        public SceneHandler(Looper looper, HttpSceneManager sceneManager) {
            super(looper);
            managerRef = new WeakReference<>(sceneManager);
        }


        @Override
        public void handleMessage(Message msg) {
            HttpSceneManager sceneManager = managerRef.get();
            if (sceneManager == null) return;
            switch (msg.what) {
                case 1:
                    sceneManager.startScene((SceneEntry) msg.obj);
                    break;
                case 2:
                    sceneManager.cancelScenes((HttpScene.SceneListener) msg.obj);
                    break;
                case 3:
                    sceneManager.cancelAll();
                    break;
                case 4:
                    sceneManager.cancelScenes((SceneEntry) msg.obj);
                    break;
            }
        }
    }
}
