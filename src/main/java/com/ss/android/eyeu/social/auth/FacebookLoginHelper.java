package com.ss.android.eyeu.social.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Facebook login for SSOActivity through the Facebook SDK: the login result comes back to the
 * activity (request code 64206) and from there to the callback.
 */
public class FacebookLoginHelper {
    private static FacebookLoginHelper instance;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public static synchronized FacebookLoginHelper getInstance(Context context) {
        if (instance == null) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            instance = new FacebookLoginHelper();
        }
        return instance;
    }

    /** Asks for the public profile, or for publishing when publish is set. */
    public void login(Activity activity, FacebookCallback<LoginResult> callback, boolean publish) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        if (publish) {
            LoginManager.getInstance().logInWithPublishPermissions(activity, Collections.singletonList("publish_actions"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
