/*
 * Holds the login currently in progress and forwards the activity's onActivityResult to it,
 * because the QQ and Weibo SDKs finish authorization through that result.
 */
package com.ss.eyeu.login;

import android.app.Activity;
import android.content.Intent;

/**
 * Description:登录activity的适配器，将Activity的onActivityResult转交给对应的第三方登录。
 * <p/>
 * <log> Remark: </log>
 */
public class LoginActivityAdapter {

    private Activity activity = null;
    private BaseLogin thirdPartLogin = null;

    public LoginActivityAdapter(Activity activity) {
        this.activity = activity;
    }


    public Activity getActivity() {
        return this.activity;
    }

    public void setThirdPartLogin(BaseLogin login) {
        thirdPartLogin = login;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only Weibo and QQ need the result; a Weixin login, or no login set, makes this a no-op.
        if (thirdPartLogin instanceof WeiboLogin) {
            ((WeiboLogin) thirdPartLogin).onActivityResult(requestCode, resultCode, data);
        } else if (thirdPartLogin instanceof QQLogin) {
            ((QQLogin) thirdPartLogin).onActivityResult(requestCode, resultCode, data);
        }
    }
}
