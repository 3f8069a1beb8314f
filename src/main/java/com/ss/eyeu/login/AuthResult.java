/*
 * Result of one third-party authorization: errCode holds one of the five status constants, code
 * holds a platform value such as an auth code or a message, and extra holds a mutable
 * platform-specific object.
 */
package com.ss.eyeu.login;

/**
 * Description:
 * <p/>
 * Remark:
 */
public final class AuthResult {

    public static final int SUCCESS = 0;// 成功

    public static final int CANCEL = 1;// 用户取消

    public static final int AUTH_DENY = 2; //授权被拒绝

    public static final int FAIL = 3; // 失败

    public static final int UNSUPPORTED = 4; // 暂不支持


    public final int errCode;// 错误码
    public final String code;// authcode
    public Object extra;// 第三方的额外参数

    public AuthResult(int errCode, String code) {
        this(errCode, code, null);
    }

    public AuthResult(int errCode, String code, Object extra) {
        this.errCode = errCode;
        this.code = code;
        this.extra = extra;
    }
}
