package com.ss.eyeu.share.core;

/**
 * The platforms a share can go to, each with the package of the app that takes it.
 */
public enum SocializeMedia {
    QQ("com.tencent.mobileqq"),
    QZONE("com.qzone"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_Timeline("com.tencent.mm"),
    SINAWB("com.sina.weibo");

    private final String packageName;

    SocializeMedia(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
