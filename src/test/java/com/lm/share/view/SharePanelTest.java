package com.lm.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lm.components.share.wechat.WXEntryActivity;
import com.lm.components.utils.RateLimiter;
import com.lm.share.ShareHelper;
import com.lm.share.ShareParams;
import com.lm.share.R;
import com.lm.share.pojo.ShareAppType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The share panel as an after-capture page hosts it after the start: laid out in the page, shown,
 * a platform tapped and handed on.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SharePanelTest {
    private FragmentActivity activity;
    private ChooseShareLayout panel;
    private final List<ShareAppType> chosen = new ArrayList<>();
    private String picture;

    @Before
    public void setUp() {
        AppStartTest.startApp();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        picture = new File(activity.getCacheDir(), "p.jpg").getAbsolutePath();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        panel = new ChooseShareLayout(activity);
        page.addView(panel, new FrameLayout.LayoutParams(1080, 1920));
        panel.setShareAppTypes(new ShareAppType[]{ShareAppType.WE_CHAT, ShareAppType.FRIEND_CIRCLE,
                ShareAppType.QQ, ShareAppType.QQ_ZONE, ShareAppType.SINA_WEIBO});
        panel.setOnShareItemClickLsn(new SharePlatformLayout.ShareItemClickListener() {
            @Override
            public void onShareTypeClick(ShareAppType shareType) {
                chosen.add(shareType);
                // as the after-capture page hands the picture on
                ShareHelper.shareWithDispatcher(new ShareParams.ShareParamsBuilder().activity(activity)
                        .appType(shareType).filePath(picture).build());
            }
        });
        panel.show();
        layout();
        // The limiter is process-wide: clear what an earlier test left, then let time pass.
        RateLimiter.isRateLimited(1000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    private void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private RecyclerView list() {
        return (RecyclerView) ((ViewGroup) panel.findViewById(R.id.fl_share_platform_layout)).getChildAt(0);
    }

    private View item(int i) {
        ShadowLooper.idleMainLooper();
        layout();
        return list().findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void showsThePlatformsAndHandsTheTappedOneToItsHandler() throws Exception {
        new FileOutputStream(picture).close();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // not WeChat's own signature: the SDK's check refuses it, the app's side still runs
        weChat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        WXEntryActivity.shareScene = -1;

        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(5, list().getAdapter().getItemCount());
        assertEquals("WeChat", ((TextView) item(0).findViewById(R.id.share_app_title)).getText().toString());
        assertEquals("QQ", ((TextView) item(2).findViewById(R.id.share_app_title)).getText().toString());

        item(0).findViewById(R.id.share_app_icon).performClick();

        assertEquals(1, chosen.size());
        assertEquals(ShareAppType.WE_CHAT, panel.getShareType());
        assertTrue(ShareAppType.WE_CHAT.isSelected());
        // ShareConfig.getShareHandler's WeChat handler sent it to the WeChat SDK for the chat
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXEntryActivity.shareScene);
    }

    @Test
    public void aSecondTapWithinTheRateLimitIsDropped() {
        item(0).findViewById(R.id.share_app_icon).performClick();
        item(1).findViewById(R.id.share_app_icon).performClick();

        assertEquals(1, chosen.size());
        assertEquals(ShareAppType.WE_CHAT, panel.getShareType());
    }

    @Test
    public void withoutNetworkTheChoiceIsKeptButNotHandedOn() {
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager)
                activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        item(3).findViewById(R.id.share_app_icon).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(chosen.isEmpty());
        assertEquals(ShareAppType.QQ_ZONE, panel.getShareType());
        assertTrue(!ShareAppType.QQ_ZONE.isSelected());
    }

    @Test
    public void cancelHidesThePanel() {
        panel.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
