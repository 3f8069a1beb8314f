/*
 * Process-wide factory that builds a login for a type constant. It keeps the Weixin API and
 * handler from the latest Weixin login, so a Weixin response delivered elsewhere can be routed to
 * it through onWxResp. Call createLogin before WeixinLogin.login(), which reads getWxApi(), and
 * call clear() when done.
 */
package com.ss.eyeu.login;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Description:第三方登录工厂
 * <p/>
 * Remark:
 */
public final class LoginFactory {

    public static final int LOGIN_TYPE_WEIXIN = 1;
    public static final int LOGIN_TYPE_QQ = 2;
    public static final int LOGIN_TYPE_WEIBO = 3;

    public static final int LOGIN_TYPE_COUNT = 4;
    private IWXAPI api;
    private IWXAPIEventHandler iwxapiEventHandler;
    private static LoginFactory sInstance = new LoginFactory();

    public static LoginFactory getsInstance() {
        return sInstance;
    }

    /**
     * 创建第三方登陆实例，并不保存Login实例
     */
    public BaseLogin createLogin(Activity activity, int loginType) {
        BaseLogin login;
        switch (loginType) {
            case LOGIN_TYPE_QQ:
                login = new QQLogin(activity);
                break;
            case LOGIN_TYPE_WEIBO:
                login = new WeiboLogin(activity);
                break;
            // Any type other than QQ or Weibo, including unknown values, yields a Weixin login.
            // Each one replaces the stored api and handler, so only the newest receives responses.
            default:
                api = WXAPIFactory.createWXAPI(activity, Constants.WEIXIN_APPID, true);

                //微信登陆回调是转交由LoginFactory处理的
                WeixinLogin weixinLogin = new WeixinLogin(activity);
                login = weixinLogin;
                iwxapiEventHandler = weixinLogin;
                break;

        }
        return login;
    }

    /**
     * 获取最近一次创建微信登录时生成的api实例
     *
     * @return IWXAPI
     */
    public IWXAPI getWxApi() {
        return api;
    }


    /**
     * 分发微信响应
     */
    public void onWxResp(BaseResp baseResp) {
        // Responses that arrive after clear(), or before any Weixin login exists, are ignored.
        if (iwxapiEventHandler != null) {
            iwxapiEventHandler.onResp(baseResp);
        }
    }

    /**
     * 清除微信回调引用
     */
    public void clear() {
        api = null;
        iwxapiEventHandler = null;
    }

}
