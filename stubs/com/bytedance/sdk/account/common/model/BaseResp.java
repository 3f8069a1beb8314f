// Stand-in for the Douyin/TikTok open SDK (not served): the app's answer.
package com.bytedance.sdk.account.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();
}
