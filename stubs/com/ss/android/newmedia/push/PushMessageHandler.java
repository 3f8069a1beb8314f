/* Stand-in for the push SDK's message service (com.ss.android.newmedia.push, not served). */
package com.ss.android.newmedia.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's message service (not served): the SDK starts the app's handler service
 * with each push it receives or each push notification that is clicked. Here each start's intent
 * carries the push: "type", "msg" (the message JSON), "from", "extra", and "click" for a click; it is
 * handed to onNotificationReceived or onNotificationClick on the main thread.
 */
public abstract class PushMessageHandler extends Service {

    public abstract void onNotificationReceived(Context context, int type, String msgId, int from, String obj);

    public abstract void onNotificationClick(Context context, int type, String msgId, int from, String obj);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int type = intent.getIntExtra("type", 0);
            String msg = intent.getStringExtra("msg");
            int from = intent.getIntExtra("from", 0);
            String extra = intent.getStringExtra("extra");
            if (intent.getBooleanExtra("click", false)) {
                onNotificationClick(this, type, msg, from, extra);
            } else {
                onNotificationReceived(this, type, msg, from, extra);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
