/*
 * Base for each platform login. It holds the activity the platform SDK works against and an
 * optional Callback. Subclasses start authorization in login() and report the outcome through
 * dispatchResult.
 */
package com.ss.eyeu.login;

import android.app.Activity;

/**
 * Description:
 * <p/>
 * Remark:
 */
public abstract class BaseLogin {

    final Activity activity;
    private Callback callback;

    public BaseLogin(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 将授权结果回调给设置的Callback
     */
    void dispatchResult(int type, AuthResult result) {
        // With no callback set, the result is dropped.
        if (callback != null) {
            callback.onResult(type, result);
        }
    }

    /**
     * call this when needing login
     */
    public abstract void login();

}
