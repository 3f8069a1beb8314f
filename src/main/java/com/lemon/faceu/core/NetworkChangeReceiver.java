/*
 * Turns connectivity-change broadcasts into NetworkStateChangeEvent posts on the shared EventBus,
 * carrying the state read through ConnectionUtils; other intent actions are ignored.
 */
package com.lemon.faceu.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lemon.faceu.common.events.NetworkStateChangeEvent;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.ConnectionUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Any Throwable from reading the state, logging or posting is swallowed, so a failure
            // drops that one event without the receiver throwing.
            try {
                NetworkStateChangeEvent networkStateChangeEvent = new NetworkStateChangeEvent();
                networkStateChangeEvent.networkState = ConnectionUtils.getNetworkState(context);
                Logger2.i("NetworkChangedReceiver", "change network state %d", networkStateChangeEvent.networkState );
                EventBus.getInstance().post(networkStateChangeEvent);
            } catch(Throwable ignore) {}
        }

    }
}
