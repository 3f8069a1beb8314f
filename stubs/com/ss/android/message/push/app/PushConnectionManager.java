/* Stand-in for the push SDK's connection to the vendor's push server (not served): keeps the apps
 * started on it; no push server is reached, so none of them gets a message from here. */
package com.ss.android.message.push.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushConnectionManager {

    public interface Callback {
        void onCompleted();
    }

    private final long appId;
    private final Map<Long, IPushApp> apps = new HashMap<>();

    public PushConnectionManager(long appId) {
        this.appId = appId;
    }

    public synchronized void startApp(IPushApp app, Context context) {
        apps.put(app.getAppId(), app);
    }

    public synchronized void stopApp(long appId, Context context) {
        apps.remove(appId);
    }

    public synchronized void stop() {
        apps.clear();
    }

    public void heartbeat(Context context, Callback callback) {
        callback.onCompleted();
    }

    public void onNotifyEnableChanged(Context context, Callback callback) {
        callback.onCompleted();
    }
}
