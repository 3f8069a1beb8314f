/* Stand-in for the frontier WebSocket channel SDK (not served): whether the channel is connected. */
package com.bytedance.common.newmedia.wschannel;

public class WsChannelClient {
    public static boolean isConnected() {
        return WsChannelManager.getInstance().isConnected();
    }
}
