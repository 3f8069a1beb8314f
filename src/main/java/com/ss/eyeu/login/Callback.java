package com.ss.eyeu.login;

/**
 * Description: 登陆回调
 * <p/>
 * Remark:
 */
public interface Callback {
    /**
     * authType is one of the LoginFactory LOGIN_TYPE_ constants.
     */
    void onResult(int authType, AuthResult result);
}
