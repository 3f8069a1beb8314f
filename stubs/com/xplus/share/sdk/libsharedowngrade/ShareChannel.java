// Stand-in for the share-downgrade SDK (not served): share channels by value.
package com.xplus.share.sdk.libsharedowngrade;

public enum ShareChannel {
    WECHAT(1),
    WECHAT_MOMENTS(2),
    QQ(3),
    QZONE(4),
    SYSTEM(5),
    WEIBO(10),
    HOTSOON(12),
    TOUTIAO(18),
    DOUYIN(19);

    private final int value;

    ShareChannel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
