/* Stand-in for the Weibo SDK (not served): an access token read from the authorisation bundle. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String phoneNum = "";
    private long expiresTime;

    /** Reads uid, access_token, phone_num and expires_in (seconds from now) from the bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.uid = values.getString("uid", "");
            t.token = values.getString("access_token", "");
            t.phoneNum = values.getString("phone_num", "");
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            }
        }
        return t;
    }

    /** A token that is there and not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    /** When the token expires, in milliseconds since the epoch. */
    public long getExpiresTime() {
        return expiresTime;
    }
}
