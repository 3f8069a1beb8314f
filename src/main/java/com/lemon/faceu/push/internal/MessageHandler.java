package com.lemon.faceu.push.internal;

import android.content.Context;

import com.lemon.faceu.datareport.manager.ReportManager;

import java.util.HashMap;
import java.util.Map;

/** Reports what happened to a push message (shown, clicked). */
public class MessageHandler {

    public static void onEvent(Context context, String event, long msgId, long value) {
        Map<String, String> params = new HashMap<>();
        params.put("msg_id", String.valueOf(msgId));
        params.put("value", String.valueOf(value));
        ReportManager.getInstance().reportEvent(event, params);
    }
}
