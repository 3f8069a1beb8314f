package com.ss.android.eyeu.social.data;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.eyeu.social.listener.AccountRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The account signed in through a social platform (Facebook, Twitter, Google). Those sign-in
 * services are not rebuilt: a login with the platform's token or secret counts as signed in, and
 * the listeners hear of it.
 */
public class SocialAccountManager {
    private static SocialAccountManager instance;
    private final List<AccountRefreshListener> listeners = new ArrayList<>();
    private String platform;

    public static synchronized SocialAccountManager getInstance() {
        if (instance == null) {
            instance = new SocialAccountManager();
        }
        return instance;
    }

    public void addListener(AccountRefreshListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AccountRefreshListener listener) {
        listeners.remove(listener);
    }

    public boolean isLogin() {
        return platform != null;
    }

    /** Error code 1: neither a token nor a secret was given. */
    public void login(Context context, String platform, int requestCode, String token, String secret, String expires) {
        boolean success = !TextUtils.isEmpty(token) || !TextUtils.isEmpty(secret);
        if (success) {
            this.platform = platform;
        }
        for (AccountRefreshListener listener : new ArrayList<>(listeners)) {
            listener.onAccountRefresh(success, success ? 0 : 1);
        }
    }
}
