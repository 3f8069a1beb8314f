/* Stand-in for the push SDK's message-log client (not served): the host ends its log session when
 * the main screen goes; no push service runs here, so there is no session to send. */
package com.ss.android.pushmanager.client;

import android.content.Context;

import com.bytedance.common.utility.Logger;

public class MessageLogClientManager {

    public static void end(Context context) {
        Logger.d("MessageLogClientManager", "end");
    }
}
