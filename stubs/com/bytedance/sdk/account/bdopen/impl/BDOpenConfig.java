// Stand-in for the Douyin/TikTok open SDK (not served): the client key the SDK is set up with.
package com.bytedance.sdk.account.bdopen.impl;

public class BDOpenConfig {
    public String clientKey;

    public BDOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
