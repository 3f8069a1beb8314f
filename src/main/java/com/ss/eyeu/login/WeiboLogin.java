/*
 * Runs Weibo SSO authorization. The constructor builds the AuthInfo from the app key, redirect URL
 * and scope, plus an SsoHandler for the activity. login() starts authorize with a fresh
 * AuthListener, and the host activity must forward its result through onActivityResult so the SDK
 * can finish and call that listener. A valid token is saved and reported with a WeiboAuthResult in
 * extra.
 */
package com.ss.eyeu.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Description:新浪微博授权登陆
 * <p/>
 * Remark:
 */
public class WeiboLogin extends BaseLogin {

    private AuthInfo mAuthInfo;
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;

    public WeiboLogin(Activity activity) {
        super(activity);
        mAuthInfo = new AuthInfo(activity,
                Constants.WEIBO_APP_KEY, Constants.WEIBO_REDIRECT_URL, Constants.WEIBO_SCOPE);
        mSsoHandler = new SsoHandler(activity, mAuthInfo);
    }


    @Override
    public void login() {
        mSsoHandler.authorize(new AuthListener());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Token data handed to the callback in AuthResult.extra; expiresIn is in seconds.
     */
    public static class WeiboAuthResult {
        public String accessToken;
        public long expiresIn;
    }

    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult}中调用 {mSsoHandler
     * #authorizeCallBack} 后，
     * 该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Parsing and dispatch run on the UI thread, so on completion the callback is
                    // invoked there. Cancel and exception dispatch on whatever thread the SDK
                    // calls them from.
                    mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                    mAccessToken.getPhoneNum();
                    if (mAccessToken.isSessionValid()) {
                        // The valid token is stored through the SDK's keeper before the result is
                        // sent.
                        com.sina.weibo.sdk.auth.AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
                        AuthResult result =
                                new AuthResult(AuthResult.SUCCESS, "");
                        WeiboAuthResult weiboAuthResult =
                                new WeiboAuthResult();
                        weiboAuthResult.accessToken = mAccessToken.getToken();
                        // Integer division by 1000 truncates: an expiry time of 7200999 ms becomes
                        // 7200.
                        weiboAuthResult.expiresIn = mAccessToken.getExpiresTime() / 1000;
                        result.extra = weiboAuthResult;
                        dispatchResult(LoginFactory.LOGIN_TYPE_WEIBO, result);
                    } else {
                        // An invalid session yields FAIL. If the bundle carries a non-empty code,
                        // it is appended to the message; otherwise the message is the fixed text
                        // alone.
                        String code = values.getString("code");
                        String message = "微博登录失败";
                        if (!TextUtils.isEmpty(code)) {
                            message =
                                    message + "\nObtained the code: "
                                            + code;
                        }
                        dispatchResult(LoginFactory.LOGIN_TYPE_WEIBO, new AuthResult(AuthResult.FAIL, message));
                    }
                }
            });

        }

        @Override
        public void onCancel() {
            dispatchResult(LoginFactory.LOGIN_TYPE_WEIBO, new AuthResult(AuthResult.CANCEL, ""));
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Any SDK exception is reported as UNSUPPORTED with an empty code.
            dispatchResult(LoginFactory.LOGIN_TYPE_WEIBO, new AuthResult(AuthResult.UNSUPPORTED, ""));
        }
    }
}
