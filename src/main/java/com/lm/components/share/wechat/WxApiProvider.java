/*
 * Supplies a lazily created, registered IWXAPI to the entry activity. The app id is read from
 * ShareManager at creation time.
 */
package com.lm.components.share.wechat;

import android.content.Context;

import com.lm.components.share.pojo.ShareManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiProvider {
    static volatile IWXAPI api;

    public static void register(Context context) {
        synchronized (WxApiProvider.class) {
            if (api == null) {
                String appId = ShareManager.getInstance().getWechatAppId();
                api = WXAPIFactory.createWXAPI(context, appId, true);
                api.registerApp(appId);
            }
        }
    }

    public static IWXAPI getApi(Context context) {
        // Every call registers first, so callers need no separate setup. After the first call this
        // only takes the lock and returns the stored instance.
        register(context);
        return api;
    }
}
