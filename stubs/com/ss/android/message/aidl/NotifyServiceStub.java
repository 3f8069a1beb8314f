/* Stand-in for the push SDK's binder interface of NotifyService (not served): the apps that bind
 * to the service register and unregister through it, in this process. */
package com.ss.android.message.aidl;

import android.os.Binder;
import android.os.RemoteException;

public abstract class NotifyServiceStub extends Binder {

    /** What an app tells the service about itself when it registers. */
    public interface PushAppInfo {
        long getAppId() throws RemoteException;

        String getPackageName() throws RemoteException;

        String getAlias() throws RemoteException;

        String getAppKey() throws RemoteException;

        boolean isNotifyEnabled() throws RemoteException;

        int getAllowPushService() throws RemoteException;

        String getHandlerPackageName() throws RemoteException;
    }

    public abstract void registerPushApp(PushAppInfo appInfo);

    public abstract void unregisterPushApp(PushAppInfo appInfo);
}
