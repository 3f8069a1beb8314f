package com.lm.share;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.xplus.share.sdk.libsharedowngrade.ShareDowngradeSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** When the share-downgrade configs are pulled, and how a remote setting changes that. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDowngradeTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShareDowngradeSdk.pullCount = 0;
        ShareStrategyDowngrade.setPullInterval(300 * 1000);
    }

    private void lastPulledAgo(long ms) {
        context.getSharedPreferences("down_share_strategy_time", Context.MODE_PRIVATE).edit()
                .putLong("down_share_pull_time", System.currentTimeMillis() - ms).commit();
    }

    @Test
    public void pullsOnFirstUseAndOnceTheIntervalHasPassed() {
        ShareStrategyDowngrade.pullIfExpired(context);
        assertEquals(1, ShareDowngradeSdk.pullCount);

        lastPulledAgo(60 * 1000);
        ShareStrategyDowngrade.pullIfExpired(context);
        assertEquals(1, ShareDowngradeSdk.pullCount);

        lastPulledAgo(301 * 1000);
        ShareStrategyDowngrade.pullIfExpired(context);
        assertEquals(2, ShareDowngradeSdk.pullCount);
    }

    @Test
    public void theRemoteIntervalAppliesOnlyWhenAtLeastOne() throws Exception {
        lastPulledAgo(60 * 1000);
        ShareDowngradeHelper.applyConfig(new JSONObject().put("time_interval", 0));
        ShareStrategyDowngrade.pullIfExpired(context);
        assertEquals(0, ShareDowngradeSdk.pullCount);

        ShareDowngradeHelper.applyConfig(new JSONObject().put("time_interval", 30 * 1000));
        ShareStrategyDowngrade.pullIfExpired(context);
        assertEquals(1, ShareDowngradeSdk.pullCount);
    }
}
