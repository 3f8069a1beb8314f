package com.ss.android.eyeu.social.listener;

/**
 * Told when a social sign-in ends: whether it succeeded, else the error code.
 */
public interface AccountRefreshListener {
    void onAccountRefresh(boolean isAuthSuccess, int errorCode);
}
