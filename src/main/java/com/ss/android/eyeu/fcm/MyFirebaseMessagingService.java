package com.ss.android.eyeu.fcm;

import com.bytedance.common.utility.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 *  FCM message service
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
  /**
   * Only logs the sender, any data payload and any notification body. Nothing is shown to the user
   * or stored.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    LogUtils.debug("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      LogUtils.debug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
    }

    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      LogUtils.debug("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }
  }

}
