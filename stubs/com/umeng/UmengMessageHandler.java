/* Stand-in for the push SDK's Umeng message handler (com.umeng; the Umeng push SDK and the push
 * SDK's Umeng channel are not served): the class the Umeng agent is told to deliver to; a
 * registration id or message handed to it is logged. */
package com.umeng;

import android.content.Context;

import com.ss.android.push.PushSupport;

public class UmengMessageHandler {

    public static void handleMessage(Context context, int type, String message, int pushType, String extra) {
        PushSupport.getInstance().loggerD("UmengMessageHandler", "type " + type + " push " + pushType + ": " + message);
    }
}
