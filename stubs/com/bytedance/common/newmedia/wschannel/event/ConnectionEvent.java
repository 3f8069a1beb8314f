/* Stand-in for the frontier WebSocket channel SDK (not served): the event it posts on the messagebus when
 * the channel's connection state changes. */
package com.bytedance.common.newmedia.wschannel.event;

import com.bytedance.common.newmedia.wschannel.ConnectionState;

public class ConnectionEvent {
    public final ConnectionState connectionState;

    public ConnectionEvent(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }
}
