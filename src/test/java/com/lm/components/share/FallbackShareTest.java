package com.lm.components.share;

import static com.lm.components.share.ShareTestSupport.install;
import static com.lm.components.share.ShareTestSupport.media;
import static com.lm.components.share.ShareTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lm.components.share.pojo.ShareManager;
import com.lm.components.share.pojo.ShareParams;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.share.ShareConfig;
import com.lm.share.pojo.ShareAppType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The fallbacks a platform handler takes when its strategy is downgraded to SYSTEM or TOKEN. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FallbackShareTest {
    private Activity host;

    @Before
    public void setUp() {
        ShareTestSupport.configure();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Intent inner(Intent started) {
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void systemStrategySendsTheFileStraightToTheApp() throws Exception {
        ShareConfig.getShareHandler(ShareAppType.QQ).shareImage(params(host, media("p.jpg"), ShareStrategy.SYSTEM));
        assertEquals("com.tencent.mobileqq.activity.JumpActivity",
                inner(shadowOf(host).getNextStartedActivity()).getComponent().getClassName());

        ShareConfig.getShareHandler(ShareAppType.QQ_ZONE).shareVideo(params(host, media("v.mp4"), ShareStrategy.SYSTEM));
        assertEquals("com.qzonex.module.operation.ui.QZonePublishMoodActivity",
                inner(shadowOf(host).getNextStartedActivity()).getComponent().getClassName());

        ShareConfig.getShareHandler(ShareAppType.SINA_WEIBO).shareVideo(params(host, media("v.mp4"), ShareStrategy.SYSTEM));
        Intent weibo = inner(shadowOf(host).getNextStartedActivity());
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals("video/*", weibo.getType());
    }

    @Test
    public void tokenStrategyCopiesTheTextAndOpensTheApp() throws Exception {
        install("com.tencent.mobileqq", 1000);
        ComponentName splash = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(splash);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(splash, launcherFilter());
        ShareParams params = new ShareManager.ShareParamsBuilder().setActivity(host)
                .setFilePath(media("p.jpg")).setShareStrategy(ShareStrategy.TOKEN)
                .setShareContent("#token#").build();

        ShareConfig.getShareHandler(ShareAppType.QQ).shareImage(params);

        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#token#", clipboard.getText().toString());
        assertEquals("com.tencent.mobileqq", shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
    }

    private static IntentFilter launcherFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }
}
