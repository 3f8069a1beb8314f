package com.lm.components.share;

import static com.lm.components.share.ShareTestSupport.install;
import static com.lm.components.share.ShareTestSupport.media;
import static com.lm.components.share.ShareTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.content.Context;
import android.graphics.Bitmap;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.wttsharesdk.ShareCallbackActivity;
import com.lemon.faceu.wttsharesdk.WttShareActivity;
import com.lm.share.ShareConfig;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.ShareHolder;
import com.lm.share.ShareHost;
import com.lm.share.ShareStatsReporter;
import com.lm.share.StringPredicate;
import com.bytedance.sdk.open.aweme.base.DYVideoObject;
import com.lemon.faceu.oversea.bdopen.BdEntryActivity;
import com.lemon.faceu.oversea.bdopen.EmptyActivity;
import com.lm.components.share.hotsoon.HotSoonShareHandler;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.share.tiktok.TikTokShareHandler;
import com.ss.android.ugc.live.msg.HotSoonVideoObject;
import com.ss.android.ugc.live.openapi.HotSoonApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TikTok/Douyin (result back through BdEntryActivity), HotSoon and Toutiao (back through WttShareActivity). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OpenPlatformShareTest {
    private Activity host;

    @Before
    public void setUp() {
        ShareTestSupport.configure();
        TiktokOpenApi.lastRequest = null;
        HotSoonApi.lastRequest = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void videoToDouyinReachesTheSdkAndTheAnswerOpensTheEmptyScreen() throws Exception {
        install("com.ss.android.ugc.aweme", 500);
        String path = media("v.mp4");

        ShareConfig.getShareHandler(ShareAppType.DOUYIN).shareVideo(params(host, path, ShareStrategy.SDK));

        DYVideoObject video = (DYVideoObject) TiktokOpenApi.lastRequest.mMediaContent.mMediaObject;
        assertEquals(path, video.mVideoPaths.get(0));
        assertEquals("my title", TiktokOpenApi.lastRequest.mHashTag);
        assertEquals("com.ss.android.ugc.aweme", shadowOf(host).getNextStartedActivity().getPackage());

        Intent answer = new Intent(host, BdEntryActivity.class).putExtra("type", 4).putExtra("error_code", 0);
        BdEntryActivity entry = Robolectric.buildActivity(BdEntryActivity.class, answer).setup().get();
        assertEquals(EmptyActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aDouyinVersionTooOldIsRefusedWithAToast() throws Exception {
        install("com.ss.android.ugc.aweme", TiktokOpenApi.MIN_VERSION_CODE - 1);

        ShareConfig.getShareHandler(ShareAppType.DOUYIN).shareImage(params(host, media("p.jpg"), ShareStrategy.SDK));

        assertNull(TiktokOpenApi.lastRequest);
        assertEquals("当前抖音版本过低，请升级版本", ShadowToast.getTextOfLatestToast());
        assertFalse(TikTokShareHandler.isVersionSupported(host, 1));
    }

    @Test
    public void videoToHotSoonReachesTheSdk() throws Exception {
        install("com.ss.android.ugc.live", HotSoonApi.MIN_VERSION_CODE);
        String path = media("v.mp4");

        assertTrue(HotSoonShareHandler.checkHotSoonInstalled(host));
        ShareConfig.getShareHandler(ShareAppType.HOTSOON).shareVideo(params(host, path, ShareStrategy.SDK));

        assertEquals(path, ((HotSoonVideoObject) HotSoonApi.lastRequest.getMessage().getMediaObject()).videoPath);
        assertEquals("com.ss.android.ugc.live", shadowOf(host).getNextStartedActivity().getPackage());
    }

    @Test
    public void hotSoonMissingOrTooOldIsRefused() throws Exception {
        assertFalse(HotSoonShareHandler.checkHotSoonInstalled(host));
        assertEquals("未安装火山小视频", ShadowToast.getTextOfLatestToast());

        install("com.ss.android.ugc.live", HotSoonApi.MIN_VERSION_CODE - 1);
        assertFalse(HotSoonShareHandler.checkHotSoonInstalled(host));
        assertEquals("火山小视频版本过低", ShadowToast.getTextOfLatestToast());

        ShareConfig.getShareHandler(ShareAppType.HOTSOON).shareVideo(params(host, media("v.mp4"), ShareStrategy.SDK));
        assertNull(HotSoonApi.lastRequest);
        assertEquals("火山小视频版本过低", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureToToutiaoGoesToTheAppsWttShareScreen() throws Exception {
        install("com.ss.android.article.news", 700);
        String path = media("p.jpg");

        ShareConfig.getShareHandler(ShareAppType.NEWS_ARTICLE).shareImage(params(host, path, ShareStrategy.SDK));

        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals("com.ss.android.eyeu.wttsharesdk.WttShareActivity", sent.getComponent().getClassName());
        assertTrue(sent.getStringExtra("toutiao_share_sdk_params").contains("TOUTIAO_APP_KEY_PLACEHOLDER"));
        assertTrue(sent.getExtras().containsKey("toutiao_share_multi_image"));
    }

    @Test
    public void toutiaosAnswerComesBackThroughWttShareActivity() {
        final List<String> reported = new ArrayList<>();
        ShareHolder.setShareHandler(new ShareHost() {
            @Override
            public void init(Context context) {
            }

            @Override
            public ShareStatsReporter getPlatform() {
                return new ShareStatsReporter() {
                    @Override
                    public void reportShareStart() {
                        reported.add("start");
                    }

                    @Override
                    public void reportShareSuccess() {
                        reported.add("success");
                    }

                    @Override
                    public void reportChannel(int channel) {
                        reported.add("fail " + channel);
                    }
                };
            }

            @Override
            public StringPredicate getActionListener() {
                return null;
            }

            @Override
            public Bitmap getThumbnail() {
                return null;
            }
        });
        Intent answer = new Intent(host, WttShareActivity.class);

        WttShareActivity ok = Robolectric.buildActivity(WttShareActivity.class,
                new Intent(answer).putExtra(ShareCallbackActivity.EXTRA_ERROR_CODE, 0)).setup().get();
        WttShareActivity failed = Robolectric.buildActivity(WttShareActivity.class,
                new Intent(answer).putExtra(ShareCallbackActivity.EXTRA_ERROR_CODE, 7)).setup().get();

        assertEquals(Arrays.asList("success", "fail 7"), reported);
        assertTrue(ok.isFinishing());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void withoutToutiaoNothingStarts() throws Exception {
        ShareConfig.getShareHandler(ShareAppType.NEWS_ARTICLE).shareImage(params(host, media("p.jpg"), ShareStrategy.SDK));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
