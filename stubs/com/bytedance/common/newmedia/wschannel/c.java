/* Stand-in for the frontier channel SDK's plugin hook (com.bytedance.common.newmedia.wschannel.c,
 * obfuscated name kept as the code calls it): once the channel plugin is downloaded, the channel
 * manager is set up. */
package com.bytedance.common.newmedia.wschannel;

import android.content.Context;

public class c {

    private static final c INSTANCE = new c();

    public static c a() {
        return INSTANCE;
    }

    public void onPluginDownload(Context context) {
        WsChannelManager.init();
    }
}
