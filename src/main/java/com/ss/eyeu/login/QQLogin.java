/*
 * Drives QQ authorization through the Tencent SDK. login() opens the SDK's auth flow, the host
 * activity must pass its result to onActivityResult, and the SDK then calls uiListener. That
 * listener turns the reply into an AuthResult for the callback.
 */
package com.ss.eyeu.login;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Description:
 * <p/>
 * Remark:
 */
public class QQLogin extends BaseLogin {

    private final Tencent tencent;

    public QQLogin(Activity activity) {
        super(activity);
        tencent = Tencent.createInstance(Constants.QQ_APPID, activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    @Override
    public void login() {
        // When a session is already valid, no auth flow starts and no result is dispatched.
        if (!tencent.isSessionValid()) {
            tencent.login(activity, Constants.QQ_SCOPE, uiListener);
        }
    }


    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // Non-JSON replies are dropped without a result. A JSON reply is mapped field by field
            // onto QQAuthResult; its msg becomes the result code, and the object itself rides in
            // extra.
            if (o instanceof JSONObject) {
                try {
                    QQAuthResult qqAuthResult = new Gson().fromJson(o.toString(), QQAuthResult.class);
                    dispatchResult(LoginFactory.LOGIN_TYPE_QQ, new AuthResult(AuthResult.SUCCESS, qqAuthResult.msg, qqAuthResult));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            dispatchResult(LoginFactory.LOGIN_TYPE_QQ, new AuthResult(AuthResult.FAIL, uiError.errorMessage));
        }

        @Override
        public void onCancel() {
            dispatchResult(LoginFactory.LOGIN_TYPE_QQ, new AuthResult(AuthResult.CANCEL, ""));
        }
    };


    /**
     * 使用实例如下：
     * <code>
     * QQAuthResult qqAuthResult = new Gson().fromJson(ret,
     * QQLogin.QQAuthResult.class);
     * </code>
     */
    public static class QQAuthResult {
        /**
         * Field names must stay equal to the JSON keys of the QQ reply, because Gson maps by field
         * name.
         */
        public int ret;
        public String openid;
        public String pay_token;
        public String expires_in;
        public String access_token;
        public String pf;
        public String pfkey;
        public String msg;
        public String login_cost;
        public String query_authority_cost;
        public String authority_cost;
    }
}
