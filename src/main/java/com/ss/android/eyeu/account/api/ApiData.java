package com.ss.android.eyeu.account.api;

/**
 * The user data of a login, quick login or register answer ("data" of the account host's JSON, names
 * in lower case with underscores): the session key, where the user info came from, and whether a
 * password is set (1).
 */
public class ApiData {
    public String sessionKey;
    public String userInfoSource;
    public int passwordStatus;
}
