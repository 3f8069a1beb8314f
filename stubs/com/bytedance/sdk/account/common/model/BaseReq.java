// Stand-in for the Douyin/TikTok open SDK (not served): a request to the app.
package com.bytedance.sdk.account.common.model;

public abstract class BaseReq {
    public abstract int getType();
}
