package com.ss.android.eyeu.wschannel;

import android.content.Context;

import com.bytedance.common.newmedia.wschannel.WsChannelManager;
import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.ss.android.chat.sdk.im.ImManager;

/**
 * The app's frontier channel: where it connects (url, set before start; a run or test points it at
 * this machine), as which account and device, and where the frames that come in go (the IM queue).
 */
public class FrontierConfig implements WsChannelManager.Listener {
    public static String url = "ws://frontier.example/ws/v2";

    private static FrontierConfig instance;

    public static synchronized FrontierConfig getInstance(Context context) {
        if (instance == null) {
            instance = new FrontierConfig();
        }
        return instance;
    }

    public void start() {
        ImManager im = ImManager.getInstance();
        WsChannelManager.getInstance().connect(url + "?uid=" + im.getAccountId() + "&device_id=" + im.getDeviceId(), this);
    }

    @Override
    public void onReceiveMsg(WsChannelMsg msg) {
        ImManager.getInstance().sendWsMsg(msg);
    }
}
