/* Stand-in for the push SDK's app on the push connection (not served): what NotifyService's
 * registered apps answer. */
package com.ss.android.message.push.app;

import com.ss.android.message.push.connection.ConnectionStateChange;

public interface IPushApp {
    long getAppKey();

    void onConnectionStateChanged(ConnectionStateChange change);

    void onMessage(byte[] data);

    boolean isNotifyEnabled();

    long getAppId();

    String getPackageName();

    String getAlias();

    boolean isAppAlive();

    int getAllowPushService();

    String getHandlerPackageName();
}
