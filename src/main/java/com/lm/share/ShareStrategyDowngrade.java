/*
 * Throttles how often the share downgrade config is pulled. The time of the last pull is stored in
 * SharedPreferences, and ShareDowngradeSdk is asked for fresh config only once the configured
 * interval has passed.
 */
package com.lm.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.xplus.share.sdk.libsharedowngrade.ShareDowngradeListener;
import com.xplus.share.sdk.libsharedowngrade.ShareDowngradeSdk;

public class ShareStrategyDowngrade {

    /**
     * 300*1000 ms is 5 minutes. setPullInterval ignores zero and negative values, so the interval
     * always stays positive.
     */
    private static long pullIntervalMs = 300*1000;

    /**
     * 拉取的时间间隔，默认：1*5*60*1000
     */
    public static void setPullInterval(long intervalMs) {
        if (intervalMs > 0) {
            pullIntervalMs = intervalMs;
        }
    }

    /**
     * 如果过了更新时间间隔，更新降级策略
     */
    public static void pullIfExpired(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("down_share_strategy_time", Context.MODE_PRIVATE);
        long lastPullTime = preferences.getLong("down_share_pull_time", -1);
        long curTime = System.currentTimeMillis();
        // With no stored time the default -1 makes the difference larger than any interval, so the
        // first call always pulls.
        if (curTime - lastPullTime < pullIntervalMs) {
            return;
        }

        // The time is saved before the pull starts, so a failed pull still waits a full interval
        // before the next try.
        preferences.edit().putLong("down_share_pull_time", curTime).apply();
        ShareDowngradeSdk.pullConfig(new ShareDowngradeListener() {
        });
    }
}
