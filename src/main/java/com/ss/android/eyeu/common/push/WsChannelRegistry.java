/*
 * Adds two channel component class names to the inherited component list, once, when the class is
 * first initialized.
 */
package com.ss.android.eyeu.common.push;

import com.ss.android.push.ComponentRegistry;

public class WsChannelRegistry extends ComponentRegistry {
    static {
        sComponentNames.add("com.bytedance.common.wschannel.server.WsChannelReceiver");
        sComponentNames.add("com.bytedance.common.wschannel.server.WsChannelService");
    }
}
