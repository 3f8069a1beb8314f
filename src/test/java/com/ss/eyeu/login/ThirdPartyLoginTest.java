package com.ss.eyeu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Third-party login through LoginFactory: a Weibo login goes to the Weibo app and its answer, handed
 * back by LoginActivityAdapter, reaches the callback with the token; a WeChat reply that no login()
 * asked for is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdPartyLoginTest {

    private final AuthResult[] got = new AuthResult[1];
    private final Callback callback = new Callback() {
        @Override
        public void onResult(int authType, AuthResult result) {
            got[0] = result;
        }
    };

    @Test
    public void weiboLoginAnswerReachesTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName weibo = new ComponentName(SsoHandler.WEIBO_PACKAGE, "com.sina.weibo.SSOActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weibo);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weibo,
                new IntentFilter("com.sina.weibo.action.sso.AUTHORIZE"));

        BaseLogin login = LoginFactory.getsInstance().createLogin(activity, LoginFactory.LOGIN_TYPE_WEIBO);
        login.setCallback(callback);
        LoginActivityAdapter adapter = new LoginActivityAdapter(activity);
        adapter.setThirdPartLogin(login);
        login.login();
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SsoHandler.WEIBO_PACKAGE, sent.getPackage());

        Intent answer = new Intent().putExtra("access_token", "tok-1").putExtra("expires_in", "7200")
                .putExtra("uid", "9");
        adapter.onActivityResult(SsoHandler.REQUEST_CODE_SSO_AUTH, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();
        assertNotNull(got[0]);
        assertEquals(AuthResult.SUCCESS, got[0].errCode);
        WeiboLogin.WeiboAuthResult token = (WeiboLogin.WeiboAuthResult) got[0].extra;
        assertEquals("tok-1", token.accessToken);
    }

    @Test
    public void weixinReplyNotAskedForFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseLogin login = LoginFactory.getsInstance().createLogin(activity, LoginFactory.LOGIN_TYPE_WEIXIN);
        login.setCallback(callback);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.state = "forged";
        resp.code = "c";
        LoginFactory.getsInstance().onWxResp(resp);
        assertEquals(AuthResult.FAIL, got[0].errCode);
    }
}
