/* Stand-in for the frontier WebSocket channel SDK (com.bytedance.common.newmedia.wschannel, not served):
 * the channel's connection states. */
package com.bytedance.common.newmedia.wschannel;

public enum ConnectionState {
    CONNECTING, CONNECTED, CONNECT_FAILED, CONNECT_CLOSED
}
