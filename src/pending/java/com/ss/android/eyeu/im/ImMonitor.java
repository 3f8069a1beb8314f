package com.ss.android.eyeu.im;

import com.bytedance.article.common.utility.Logger;

import org.json.JSONObject;

public class ImMonitor implements com.ss.android.chat.sdk.d.c {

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

    @Override
    public void a(int cmd, int cmdType, String errMsg) {
        try {
            JSONObject o = new JSONObject();
            o.put("vs", "v102");
            o.put("cmd", cmd);
            o.put("errCode", cmdType);
            o.put("des", errMsg);
            com.bytedance.framwork.core.monitor.c.a("im_log", o);
        } catch (Exception ex) {

        }
    }

    @Override
    public void a(com.ss.android.chat.sdk.c.b msg) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("vs", "v102");
            obj.put("cmd", msg.b());
            if (msg.a > 0) {
                obj.put("totalCost", msg.a);
            }
            if (msg.b > 0) {
                obj.put("netCost", msg.b);
            }
            obj.put("retryCount", msg.i());
            com.bytedance.framwork.core.monitor.c.a("im_log", obj);
            Logger.d("imsdk", obj.toString());
        } catch (Exception e) {

        }
    }

}
