/*
 * Turns chat SDK log events and per-message queue data into JSON records, and sends them to the
 * monitoring service under the "im_log" key. It is a lazily created singleton with no state.
 * ImManager sets it as the SDK's log listener. Any exception while building or sending a record is
 * swallowed.
 */
package com.ss.android.eyeu.im;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.ss.android.chat.sdk.debug.LogListener;
import com.ss.android.chat.sdk.queue.MsgQueueItem;

import org.json.JSONObject;

public class ImMonitor implements LogListener {

    private static ImMonitor instance = null;

    private ImMonitor() {
    }

    public static ImMonitor getInstance() {
        if (instance == null) {
            synchronized (ImMonitor.class) {
                if (instance == null) {
                    instance = new ImMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Each record has a fixed "vs" tag, the command, the error code taken from cmdType, and the
     * error description.
     */
    @Override
    public void onEvent(int cmd, int cmdType, String errMsg) {
        try {
            JSONObject o = new JSONObject();
            o.put("vs", "v102");
            o.put("cmd", cmd);
            o.put("errCode", cmdType);
            o.put("des", errMsg);
            MonitorUtils.monitorLog("im_log", o);
        } catch (Exception ex) {

        }
    }

    /**
     * Records the command and send count for a queued message. The enqueue and send times are
     * added only when they are above zero, so a zero or negative time is left out of the JSON. The
     * record is also written to the debug log.
     */
    @Override
    public void onMessage(MsgQueueItem msg) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("vs", "v102");
            obj.put("cmd", msg.getCmd());
            if (msg.enqueueTime > 0) {
                obj.put("totalCost", msg.enqueueTime);
            }
            if (msg.sendTime > 0) {
                obj.put("netCost", msg.sendTime);
            }
            obj.put("retryCount", msg.getSendCount());
            MonitorUtils.monitorLog("im_log", obj);
            Logger.d("imsdk", obj.toString());
        } catch (Exception e) {

        }
    }

}
