/* Stand-in for the push SDK's lifecycle hooks (not served): the listener told when the push
 * service is created; the host sets none. */
package com.ss.android.pushmanager.app;

import android.app.Service;

public class PushLifecycle {

    public interface ServiceListener {
        void onServiceCreate(Service service);
    }

    private static ServiceListener sServiceListener;

    public static ServiceListener getServiceListener() {
        return sServiceListener;
    }
}
