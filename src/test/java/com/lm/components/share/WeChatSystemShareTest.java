package com.lm.components.share;

import static com.lm.components.share.ShareTestSupport.media;
import static com.lm.components.share.ShareTestSupport.params;
import static com.lm.components.share.ShareTestSupport.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lm.components.share.pojo.ShareStrategy;
import com.lm.share.ShareConfig;
import com.lm.share.pojo.ShareAppType;
import com.ss.android.eyeu.wxapi.WXEntryActivity;
import com.ss.eyeu.login.AuthResult;
import com.ss.eyeu.login.BaseLogin;
import com.ss.eyeu.login.LoginFactory;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** WeChat chat and moments through the served SDK and the app's WXEntryActivity; the system sheet. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WeChatSystemShareTest {
    private Activity host;

    @Before
    public void setUp() {
        ShareTestSupport.configure();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static SendMessageToWX.Resp answer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void pictureToWeChatChatIsSentForTheSessionAndItsAnswerIsReported() throws Exception {
        ShareConfig.getShareHandler(ShareAppType.WE_CHAT).shareImage(params(host, media("p.jpg"), ShareStrategy.SDK));
        assertEquals(SendMessageToWX.Req.WXSceneSession, com.lm.components.share.wechat.WXEntryActivity.shareScene);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(answer(BaseResp.ErrCode.ERR_OK));

        assertEquals("1:share_weixin", results.get(0));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void videoToMomentsIsSentForTheTimelineAndACancelIsReported() throws Exception {
        ShareConfig.getShareHandler(ShareAppType.FRIEND_CIRCLE).shareVideo(params(host, media("v.mp4"), ShareStrategy.SDK));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, com.lm.components.share.wechat.WXEntryActivity.shareScene);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(answer(BaseResp.ErrCode.ERR_USER_CANCEL));

        assertEquals("0:null", results.get(0));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aWeChatLoginAnswerReachesTheLogin() {
        final AuthResult[] got = new AuthResult[1];
        BaseLogin login = LoginFactory.getsInstance().createLogin(host, LoginFactory.LOGIN_TYPE_WEIXIN);
        login.setCallback((type, result) -> got[0] = result);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        LoginFactory.getsInstance().clear();

        assertNotNull(got[0]);
        assertEquals(AuthResult.CANCEL, got[0].errCode);
    }

    @Test
    public void anIntentNotFromWeChatClosesTheCallbackScreen() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void withoutWeChatTheSdkSendsNothing() throws Exception {
        ShareConfig.getShareHandler(ShareAppType.WE_CHAT).shareImage(params(host, media("p.jpg"), ShareStrategy.SDK));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void downgradedToSystemWeChatGetsThePictureThroughItsShareScreen() throws Exception {
        ShareConfig.getShareHandler(ShareAppType.WE_CHAT).shareImage(params(host, media("p.jpg"), ShareStrategy.SYSTEM));

        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ss.android.eyeu.provider", stream.getAuthority());
    }

    @Test
    public void downgradedToSystemWeChatGetsTheTitleAndSubtitle() throws Exception {
        ShareConfig.getShareHandler(ShareAppType.WE_CHAT).shareImage(params(host, media("p.jpg"), ShareStrategy.SYSTEM));

        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("my title", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("my summary", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theSystemShareSheetGetsTheVideo() throws Exception {
        ShareConfig.getShareHandler(ShareAppType.SYSTEM_DEFAULT).shareVideo(params(host, media("v.mp4"), ShareStrategy.SDK));

        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ss.android.eyeu.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("v.mp4"));
    }
}
