package com.lm.components.share;

import static com.lm.components.share.ShareTestSupport.install;
import static com.lm.components.share.ShareTestSupport.media;
import static com.lm.components.share.ShareTestSupport.params;
import static com.lm.components.share.ShareTestSupport.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.share.qq.QQShareActivity;
import com.lm.components.share.weibo.WeiboShareActivity;
import com.lm.share.ShareConfig;
import com.lm.share.pojo.ShareAppType;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** QQ and QZone through QQShareActivity by its "type" extra; Weibo through WeiboShareActivity. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QQWeiboShareTest {
    private Activity host;

    @Before
    public void setUp() {
        ShareTestSupport.configure();
        Tencent.lastAction = null;
        Tencent.lastParams = null;
        WbShareHandler.lastMessage = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void pictureToQQReachesTheSdkAndTheResultComesBack() throws Exception {
        install("com.tencent.mobileqq", 1000);
        String path = media("p.jpg");

        ShareConfig.getShareHandler(ShareAppType.QQ).shareImage(params(host, path, ShareStrategy.SDK));
        QQShareActivity screen = startNext(QQShareActivity.class).get();

        assertEquals("shareToQQ", Tencent.lastAction);
        assertEquals(5, Tencent.lastParams.getInt("req_type"));
        assertEquals(path, Tencent.lastParams.getString("imageLocalUrl"));
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_QQ_SHARE, sent.requestCode);
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());

        shadowOf(screen).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
        assertEquals("1:share_qq", results.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoToQZoneIsPublishedByType5() throws Exception {
        install("com.tencent.mobileqq", 1000);
        String path = media("v.mp4");

        ShareConfig.getShareHandler(ShareAppType.QQ_ZONE).shareVideo(params(host, path, ShareStrategy.SDK));
        QQShareActivity screen = startNext(QQShareActivity.class).get();

        assertEquals("publishToQzone", Tencent.lastAction);
        assertEquals(4, Tencent.lastParams.getInt("req_type"));
        assertEquals(path, Tencent.lastParams.getString("videoPath"));
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("0:share_qzone", results.get(0));
    }

    @Test
    public void withoutQQTheShareFailsAndNothingIsSent() throws Exception {
        ShareConfig.getShareHandler(ShareAppType.QQ).shareImage(params(host, media("p.jpg"), ShareStrategy.SDK));
        QQShareActivity screen = startNext(QQShareActivity.class).get();

        assertNull(Tencent.lastAction);
        ShadowLooper.idleMainLooper();
        assertEquals("2:share_qq", results.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pictureToWeiboReachesTheSdkAndTheAnswerComesBackAsANewIntent() throws Exception {
        install("com.sina.weibo", 1000);
        String path = media("p.jpg");

        ShareConfig.getShareHandler(ShareAppType.SINA_WEIBO).shareImage(params(host, path, ShareStrategy.SDK));
        ActivityController<WeiboShareActivity> screen = startNext(WeiboShareActivity.class);

        assertEquals(path, WbShareHandler.lastMessage.imageObject.imagePath);
        assertEquals("my title", WbShareHandler.lastMessage.textObject.text);
        assertEquals("com.sina.weibo", shadowOf(screen.get()).getNextStartedActivityForResult().intent.getPackage());

        screen.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals("1:share_weibo", results.get(0));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void withoutWeiboTheShareFails() throws Exception {
        ShareConfig.getShareHandler(ShareAppType.SINA_WEIBO).shareImage(params(host, media("p.jpg"), ShareStrategy.SDK));
        WeiboShareActivity screen = startNext(WeiboShareActivity.class).get();

        assertNull(WbShareHandler.lastMessage);
        assertEquals("2:share_weibo", results.get(0));
        assertTrue(screen.isFinishing());
    }
}
