/*
 * Lazily creates a single IWXAPI registered under the WeChat app id and sends requests through it.
 * The field is static, so all holders share one API. register must run before sendRequest,
 * otherwise the API is still null.
 */
package com.lm.components.share.wechat;

import android.content.Context;

import com.lm.components.share.pojo.ShareManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHolder {
    private volatile static IWXAPI api;
    private static final String appId;

    static {
        // The app id is read once, when the class loads, so ShareManager must already hold it by
        // then.
        appId = ShareManager.getInstance().getWechatAppId();
    }

    public void register(Context context) {
        // This locks on WxApiProvider.class, the same monitor WxApiProvider uses, although each
        // class keeps its own API field.
        synchronized (WxApiProvider.class) {
            if (api == null) {
                api = WXAPIFactory.createWXAPI(context, appId, true);
                api.registerApp(appId);
            }
        }
    }

    public void sendRequest(SendMessageToWX.Req req) {
        api.sendReq(req);
    }

}
