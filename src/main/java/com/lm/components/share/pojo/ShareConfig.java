/*
 * Holds the app ids, keys and file-provider authority that the share channels read, each starting
 * as an empty string.
 */
package com.lm.components.share.pojo;

/**
 * 分享-配置类
 */
final class ShareConfig {
    String fileProviderAuthority = "";
    String wechatAppId = "";
    String qqAppId = "";
    String weiboAppId = "";
    String weiboAppKey = "";
    String toutiaoAppKey = "";
    String toutiaoAppId = "";
    String qqAppKey = "";
}
