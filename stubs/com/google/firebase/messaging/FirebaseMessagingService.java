/* Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is served
 * only on AndroidX, which can't sit beside this app's support-28 code): each
 * com.google.firebase.MESSAGING_EVENT intent that reaches the service becomes one RemoteMessage
 * for onMessageReceived. No Firebase connection. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
