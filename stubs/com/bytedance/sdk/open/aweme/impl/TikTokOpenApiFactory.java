// Stand-in for the Douyin/TikTok open SDK (not served): keeps the config, makes TiktokOpenApi.
package com.bytedance.sdk.open.aweme.impl;

import android.content.Context;

import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

public class TikTokOpenApiFactory {
    private static BDOpenConfig config;

    public static boolean init(BDOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null;
    }

    public static TiktokOpenApi create(Context context) {
        return new TiktokOpenApi(context, config);
    }
}
