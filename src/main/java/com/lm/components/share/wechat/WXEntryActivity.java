/*
 * Receives WeChat's callbacks for both login and sharing, and turns each response into a toast and
 * a share-result notification. onCreate and onNewIntent pass the intent to the shared API, which
 * calls back onReq or onResp. onResp maps the error code to a result code (0 cancel, 1 success, 2
 * failure, -1 nothing to report) plus toast text. It shows the toast subject to showErrorToast,
 * reports share results to ShareManager, and always finishes. The class is abstract, so a concrete
 * subclass is what actually gets launched.
 */
package com.lm.components.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lm.components.share.util.ShareLog;
import com.lm.components.share.pojo.ShareManager;
import com.ss.eyeu.login.LoginFactory;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public abstract class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Share handlers write this just before sending, and onResp reads it. It stays -1 until the
     * first share and is never reset, so it keeps the last scene used.
     */
    public static int shareScene = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the launching intent to the shared API, which calls back onReq or onResp on this
        // activity; an intent it does not take closes the screen.
        if (!WxApiProvider.getApi(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this new intent rather
        // than the first one.
        setIntent(intent);
        if (!WxApiProvider.getApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp == null) {
            // A null response closes the screen without any toast or report.
            finish();
            return;
        }
        int what = -1;
        String text = null;
        String code = null;

        if (baseResp instanceof SendAuth.Resp) {
            ShareLog.d("BaseWXEntryActivity", "onResp login");
            // Every login result goes to LoginFactory, which hands it to the pending WeChat login.
            // A login success leaves what at -1, so no share result is reported for logins.
            LoginFactory.getsInstance().onWxResp(baseResp);
            switch (baseResp.errCode) {
                // A denied login yields failure with no text, so no toast is shown.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:

                    what = 2;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // This cancel text is shown only when showErrorToast is set. Login results are
                    // never reported to ShareManager.
                    text = "取消登录";
                    what = 0;
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    code = ((SendAuth.Resp) baseResp).code;
                    break;
            }
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    text = "分享失败";
                    what = 2;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    text = "取消分享";
                    what = 0;
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    ShareLog.i( "BaseWXEntryActivity", "sCurrentScene:" + shareScene );
                    if (shareScene == SendMessageToWX.Req.WXSceneSession) {
                        Map<String, String> map = new HashMap<>();
                        map.put( "shareSucc", "wx_success");
                    } else if (shareScene == SendMessageToWX.Req.WXSceneTimeline) {
                        Map<String, String> map = new HashMap<>();
                        map.put( "shareSucc", "wxsns_success");
                    }
                    text = "分享成功";
                    what = 1;
                    break;
                // Any other error code leaves what at -1 and text null, so the screen just closes.
                default:
                    break;
            }
        }
        if (!TextUtils.isEmpty(text)) {
            // Cancel and failure toasts depend on the flag, while the success toast is always
            // shown.
            if (what == 0 || what == 2) {
                if ( showErrorToast) {
                    showToast( this, text );
                }
            } else {
                showToast( this, text );
            }
        }
        String eventCode = null;
        // Only share responses with a known outcome reach ShareManager.
        if ( what != -1 && !(baseResp instanceof SendAuth.Resp) ) {
            if ( what == 1 ) {
                // WxSessionShare sets WXSceneSession, which gives "share_weixin". Any other value,
                // including -1 or the timeline, gives "share_wx_moments". Cancel and failure pass
                // a null event code.
                eventCode = (shareScene == SendMessageToWX.Req.WXSceneSession) ? "share_weixin" : "share_wx_moments";
            }
            ShareManager.getInstance()
                    .notifyShareResult( what, eventCode );
        }
        finish();
    }

    // Whether cancel and failure results are shown as a toast
    public static boolean showErrorToast = true;

    /**
     * Shows the given text as a long toast.
     */
    void showToast(Activity activity, String id) {
        Toast.makeText( activity, id, Toast.LENGTH_LONG ).show();
    }
}
