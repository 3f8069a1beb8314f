/*
 * Exposes login-related calls to JavaScript under the name "LoginJump", and each answers through a
 * Promise. processSessionExpired turns a session-expired report into a local broadcast that
 * carries the error code, title and message. isLogin resolves with the login state held by
 * AccountManager.
 */
package com.ss.android.eyeu.stories.component.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.common.main.AccountManager;

public class LoginModule extends ReactContextBaseJavaModule {
    private Context mContext;
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";

    public LoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The broadcast below goes through the application context, so it does not depend on which
        // activity is current.
        mContext = reactContext.getApplicationContext();
    }

    @Override
    public String getName() {
        return "LoginJump";
    }

    @ReactMethod
    public void processSessionExpired(int errorCode, String requestFailTitle, String requestFailMesage, Promise promise) {
        // The activity is only checked for presence; when it is null the promise is rejected with
        // E_ACTIVITY_DOES_NOT_EXIST and nothing is broadcast.
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
        }else{
            // Receivers registered for this action read the three extras put under the keys below.
            Intent intent = new Intent("com.ss.android.common.app.action.request_fail");
            intent.putExtra("response_exception_code", errorCode);
            intent.putExtra("response_exception_message", requestFailMesage);
            intent.putExtra("response_exception_title", requestFailTitle);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            // LocalBroadcastManager.sendBroadcast queues delivery, so the promise resolves with
            // null before receivers have necessarily run.
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void isLogin(Promise promise){
        AccountManager accountManager = (AccountManager)AccountManager.getInstance();
        // Resolves with the boolean login flag.
        promise.resolve(accountManager.isLogin());
    }
}
