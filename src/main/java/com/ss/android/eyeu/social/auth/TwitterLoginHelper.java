package com.ss.android.eyeu.social.auth;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Twitter sign-in for SSOActivity. Twitter Kit is not served and its sign-in is not rebuilt: a
 * login answers at once with a failure.
 */
public class TwitterLoginHelper {
    private static TwitterLoginHelper instance;

    public static synchronized TwitterLoginHelper getInstance() {
        if (instance == null) {
            instance = new TwitterLoginHelper();
        }
        return instance;
    }

    /** The request code of Twitter's authorize screen. */
    public int getRequestCode() {
        return 140;
    }

    public void login(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
