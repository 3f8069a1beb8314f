/*
 * Performs Weixin authorization. login() sends a SendAuth request carrying a fresh random state,
 * and the response comes back through LoginFactory.onWxResp into onResp. onResp maps the SDK error
 * code to an AuthResult. It depends on LoginFactory having created the IWXAPI when this login was
 * built.
 */
package com.ss.eyeu.login;

import android.app.Activity;
import android.util.Log;

import com.ss.eyeu.share.core.stats.report.ShareReporter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.security.SecureRandom;

/**
 * Description:微信
 * <p/>
 * Remark:
 */
public class WeixinLogin extends BaseLogin implements IWXAPIEventHandler {
    private static final String TAG = "WeixinLogin";
    private IWXAPI api;
    /**
     * State of the request in flight; it is null when none has been sent or after a response has
     * consumed it.
     */
    private String state;

    public WeixinLogin(Activity activity) {
        super(activity);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    String expectedState = state;
                    // Clearing the state before the check makes each state usable once, so a
                    // repeated response fails.
                    state = null;
                    // A missing or different state, or a response arriving with no request sent,
                    // yields FAIL. On a match, the auth code becomes the result code.
                    if (expectedState == null || authResp.state == null
                            || !authResp.state.equals(expectedState)) {
                        //state不匹配视为失败
                        dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, new AuthResult(AuthResult.FAIL, ""));
                        break;
                    }
                    Log.i(TAG, "weixin auth: " + "code received");
                    //成功
                    dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, new AuthResult(AuthResult.SUCCESS, authResp.code));
                } else {
                    //非授权响应视为失败
                    dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, new AuthResult(AuthResult.FAIL, ""));
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, new AuthResult(AuthResult.AUTH_DENY, ""));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, new AuthResult(AuthResult.CANCEL, ""));
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, new AuthResult(AuthResult.UNSUPPORTED, ""));
                break;
            default:
                //其他为失败
                dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, new AuthResult(AuthResult.FAIL, ""));
        }

    }

    private IWXAPI getApi() {
        // The api is fetched once from LoginFactory and cached, so a Weixin login created there
        // later does not change it here.
        if (api != null) {
            return api;
        } else {
            api = LoginFactory.getsInstance().getWxApi();
        }
        return api;
    }

    @Override
    public void login() {
        final SendAuth.Req req = new SendAuth.Req();
        ShareReporter.report(2);
        req.scope = "snsapi_userinfo";
        // Combining the current time with 64 SecureRandom bits in hex makes each state unique per
        // request.
        state = "eyeu-oauth-" + System.currentTimeMillis() + "-"
                + Long.toHexString(new SecureRandom().nextLong());
        req.state = state;
        getApi().sendReq(req);
    }
}
