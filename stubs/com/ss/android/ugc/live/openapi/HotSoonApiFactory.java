// Stand-in for the HotSoon open SDK (not served): makes HotSoonApi.
package com.ss.android.ugc.live.openapi;

import android.content.Context;

public class HotSoonApiFactory {
    public static HotSoonApi createHotSoonApi(Context context, String appId) {
        return new HotSoonApi(context, appId);
    }
}
