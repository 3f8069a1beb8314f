/* Stand-in for the frontier channel SDK's service entry (com.bytedance.common.newmedia.wschannel
 * .WsChannelService, not served): init hands it the app's channel config, whose listener takes the
 * frames that come in. */
package com.bytedance.common.newmedia.wschannel;

public class WsChannelService {

    private static WsChannelManager.Listener sApp;

    public static void init(WsChannelManager.Listener app) {
        sApp = app;
    }
}
