package com.ss.eyeu.login;

/**
 * Description:
 * <p/>
 * Remark:
 */
public interface Constants {


    /** 新浪微博授权登录 */

    /**
     * 新浪微博的appkey
     */
    String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * 新浪微博的回调地址
     */
    String WEIBO_REDIRECT_URL = "http://auth.sample-host.example/auth/login_success/";
    /**
     * 授权范围
     */
    String WEIBO_SCOPE = "";


    /** 微信朋友圈分享 */
    /**
     * 微信的appId
     */
    String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

    /** QQ空间分享 */

    /**
     * qq分享和授权登录的appId
     */
    String QQ_APPID = "YOUR_QQ_APP_ID";
    /**
     * qq分享授权的scope
     */
    String QQ_SCOPE = "";
}
