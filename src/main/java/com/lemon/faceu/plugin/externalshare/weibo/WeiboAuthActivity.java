/*
 * Hosts a blank screen for the Weibo SDK sign-in flow and relays its results: activity results go
 * to the SSO handler when one exists, and a completed request's code is posted on the event bus as
 * a WeiboAuthResultEvent.
 */
package com.lemon.faceu.plugin.externalshare.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lemon.faceu.common.events.WeiboAuthResultEvent;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lm.components.thread.event.EventBus;
import com.lm.share.R;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboAuthActivity extends BaseFuActivity {

    @Override
    protected int getContentLayout() {
        return R.layout.activity_empty;
    }

    /**
     * Null-checked in onActivityResult, so results are forwarded only once a handler has been set.
     */
    SsoHandler ssoHandler;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.i("WeiboAuthActivity", "onNewIntent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareAuth(this);
    }

    @Override
    protected void onContentReady(FrameLayout parent, Bundle savedInstanceState) {

    }

    public void prepareAuth(Context context) {
    }

    private RequestListener requestListener = new RequestListener() {
        @Override
        public void onComplete(String code) {
            // Bus subscribers receive the code in authCode; the exception callback posts nothing.
            WeiboAuthResultEvent resultEvent = new WeiboAuthResultEvent();
            resultEvent.authCode = code;
            EventBus.getInstance().post(resultEvent);
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the base activity handles the result before the SSO handler sees
        // it.
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
