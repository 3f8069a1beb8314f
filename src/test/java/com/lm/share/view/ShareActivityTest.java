package com.lm.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.ss.android.common.applog.AppLog;
import com.lm.components.localserver.LocalServer;
import com.lm.share.ShareHelper;
import com.lm.share.ShareManager;
import com.lm.share.ShareParams;
import com.lm.share.pojo.ShareAppType;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.ZoneInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * After the start, the after-capture page hands a video to ShareActivity: the host composes it, it
 * goes up through CdnManager with the token the upload-token request got from the server, then
 * WeChat gets it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareActivityTest {
    private LocalServer server;
    private Application app;
    private final List<String> composed = new ArrayList<>();

    private static String token() {
        String policy = "{\"scope\":\"faceu-share\",\"deadline\":4102444800}";
        return "testAccessKey:testSign=:" + Base64.encodeToString(policy.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        AppStartTest.startApp();
        app = RuntimeEnvironment.getApplication();
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("upload", server.url("")));
        zoneAnswersLocalServer(token());

        // stands in for the host's encoder (no codec here): writes the video and gives the retriever its frame
        ShareManager.getInstance().setRequestHandler(new ShareManager.ShareRequestHandler() {
            @Override
            public void handleRequest(ShareActivity.ShareVideoListener listener, String shareType, File out,
                                      Bitmap thumb, String videoPath, boolean rotated, boolean pro, int rotate,
                                      int effectId, boolean isGif) {
                try (FileOutputStream o = new FileOutputStream(out)) {
                    o.write("composed video".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    listener.onFailed();
                    return;
                }
                ShadowMediaMetadataRetriever.addFrame(out.getAbsolutePath(), 100 * 1000,
                        Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
                composed.add(out.getAbsolutePath());
                listener.onVideoPathReady(out.getAbsolutePath());
            }
        });
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionCode = 1380;
        // not WeChat's own signature: the SDK's check refuses it, the app's side still runs
        weChat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        com.lm.components.share.wechat.WXEntryActivity.shareScene = -1;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The Qiniu SDK asks its zone server for the bucket's upload host: here the local server. */
    @SuppressWarnings("unchecked")
    private void zoneAnswersLocalServer(String token) throws Exception {
        Class<?> indexClass = Class.forName("com.qiniu.android.common.AutoZone$ZoneIndex");
        Method fromToken = indexClass.getDeclaredMethod("getFromToken", String.class);
        fromToken.setAccessible(true);
        Object index = fromToken.invoke(null, token);
        Field zones = AutoZone.class.getDeclaredField("zones");
        zones.setAccessible(true);
        Map<String, Long> frozen = new HashMap<>();
        frozen.put(server.host(), 0L);
        ((Map<Object, ZoneInfo>) zones.get(AutoZone.autoZone))
                .put(index, new ZoneInfo(86400, Collections.singletonList(server.host()), frozen));
    }

    private ActivityController<ShareActivity> openFromPage(ShareAppType type) {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        page.getSupportFragmentManager().beginTransaction().add(fragment, "decorate").commitNow();
        ShareParams.VideoInfo video = new ShareParams.VideoInfo();
        video.setVideoPath("/sdcard/record.mp4");
        video.setVideoShare(true);
        ShareParams params = new ShareParams.ShareParamsBuilder().appType(type).activity(page)
                .videoInfo(video).build();
        ShareHelper.shareWithActivity(fragment, params, "1");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, started).setup();
    }

    private void runUntil(ActivityController<ShareActivity> screen, long seconds) throws Exception {
        for (int i = 0; i < seconds * 20 && !screen.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void answerUploads() {
        server.answer("/faceu/v3/guest/uploadtoken", 200, "application/json",
                "{\"ret\":0,\"data\":{\"filename\":\"share/v1.mp4\",\"qiniutoken\":\"" + token()
                        + "\",\"url\":\"https://cdn.example/v/v1/p/c1\"}}");
        server.answer("/", 200, "application/json", "{\"key\":\"share/v1.mp4\",\"hash\":\"Fh1\"}");
    }

    @Test
    public void composesUploadsWithTheTokenThenSharesToWeChat() throws Exception {
        answerUploads();

        ActivityController<ShareActivity> screen = openFromPage(ShareAppType.WE_CHAT);
        runUntil(screen, 30);

        assertEquals(1, composed.size());
        assertTrue(screen.get().isFinishing());
        assertTrue(screen.get().shareUrl, screen.get().shareUrl.endsWith("?url=v1/p/c1&cover=c1&w=360&h=640"));
        // token requests for the video and the cover, then the two uploads that carry the token
        List<LocalServer.Recorded> requests = server.requests();
        int uploads = 0;
        for (LocalServer.Recorded r : requests) {
            if (r.path.equals("/")) {
                uploads++;
                assertTrue(r.bodyText().contains(token()));
            }
        }
        assertEquals(2, uploads);
        assertEquals(SendMessageToWX.Req.WXSceneSession, com.lm.components.share.wechat.WXEntryActivity.shareScene);
        // ShareModule's reporter hands the share event to the lemon ReportManager
        boolean reported = false;
        for (JSONObject e : AppLog.getEvents()) {
            reported |= "click_video_share_popup_page".equals(e.optString("event"));
        }
        assertTrue(reported);
    }

    @Test
    public void theUploadedVideosLinkGoesToQQ() throws Exception {
        answerUploads();
        PackageInfo qq = new PackageInfo();
        qq.packageName = ShareAppType.QQ.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(qq);

        ActivityController<ShareActivity> screen = openFromPage(ShareAppType.QQ);
        runUntil(screen, 30);

        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(com.lm.components.share.qq.QQShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("type", 0));
        assertEquals(screen.get().shareUrl, started.getStringExtra("targeturl"));
    }

    @Test
    public void aFailedComposeStopsWithTheFailureText() throws Exception {
        ShareManager.getInstance().setRequestHandler(new ShareManager.ShareRequestHandler() {
            @Override
            public void handleRequest(ShareActivity.ShareVideoListener listener, String shareType, File out,
                                      Bitmap thumb, String videoPath, boolean rotated, boolean pro, int rotate,
                                      int effectId, boolean isGif) {
                listener.onFailed();
            }
        });
        ActivityController<ShareActivity> screen = openFromPage(ShareAppType.WE_CHAT);
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.TextView text = screen.get().findViewById(com.lm.share.R.id.tv_share_generator_content);
        assertEquals(app.getString(com.lm.share.R.string.str_video_make_fail), text.getText().toString());
        assertTrue(server.requests().isEmpty());
        assertNotNull(screen.get());
    }
}
