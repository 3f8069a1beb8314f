/* Stand-in for the push SDK's router to the push service (not served): keeps the host app's info
 * and the messages handed to it; no push service runs here to pass them to. */
package com.ss.android.pushmanager.router;

import android.content.Context;

import com.ss.android.pushmanager.AppInfo;
import com.ss.android.pushmanager.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class PushAppRouter {

    private static final PushAppRouter INSTANCE = new PushAppRouter();

    private AppInfo appInfo;
    private final List<MessageInfo> messages = new ArrayList<>();

    public static PushAppRouter getInstance() {
        return INSTANCE;
    }

    public synchronized void handleMessage(Context context, MessageInfo messageInfo) {
        messages.add(messageInfo);
    }

    public void syncPushSettings() {
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void onStart(Context context) {
    }
}
