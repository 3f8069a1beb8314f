/* Stand-in for the push SDK's client entry (not served): keeps the host context and the app-log
 * ids it is handed and records tracked clicks; no push service runs. */
package com.ss.android.pushmanager.client;

import android.content.Context;

import com.ss.android.pushmanager.IMessageContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageAppManager {

    private static final MessageAppManager INSTANCE = new MessageAppManager();

    private IMessageContext messageContext;
    private final Map<String, String> appLogInfo = new HashMap<>();
    private final List<String> trackedClicks = new ArrayList<>();

    public static MessageAppManager inst() {
        return INSTANCE;
    }

    public void initOnApplication(Context context, IMessageContext messageContext) {
        this.messageContext = messageContext;
    }

    public synchronized void handleAppLogUpdate(Context context, Map<String, String> info) {
        if (info != null) {
            appLogInfo.putAll(info);
        }
    }

    public synchronized void trackClickPush(Context context, long appId, boolean fromNotification, String postBack,
                                            JSONObject extra) {
        trackedClicks.add(appId + ":" + postBack);
    }
}
