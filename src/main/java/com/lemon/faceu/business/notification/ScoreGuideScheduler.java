/*
 * Records the days the app comes to the foreground so that ScoreGuideManager can check recent
 * activity. init subscribes to AppLifecycle's foreground signal on the main thread. Each
 * foreground event posts work to a background thread, which appends today's day-rounded timestamp
 * to the comma-separated sys_daily_active_time value and keeps the three most recent entries.
 * Recording stops once the user has scored or cancelled twice, matching the manager's own gate.
 */
package com.lemon.faceu.business.notification;

import android.text.TextUtils;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.ltcommon.util.AppLifecycle;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.StringUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Date;

public class ScoreGuideScheduler {

    private static ScoreGuideScheduler instance;
    private Disposable subscription;
    /**
     * In-memory guard for the last day recorded. It is static, so it is shared and resets only
     * when the process restarts; after a restart, the stored-string check prevents a duplicate
     * entry.
     */
    private static long lastActiveDay;

    /**
     * Created lazily on the first call.
     */
    public static ScoreGuideScheduler getInstance() {
        if (instance == null) {
            instance = new ScoreGuideScheduler();
        }
        return instance;
    }

    public void init() {
        // Disposes any earlier subscription, so repeated init calls leave a single subscriber.
        stop();

        subscription = AppLifecycle.instance.getForegroundSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        onForegroundChanged(aBoolean);
                    }

                    private void onForegroundChanged(Boolean isForeground) {
                        if (isForeground) {
                            recordDailyActive();
                        } else {
                            onAppBackground();
                        }
                    }
                });
    }

    /**
     * 记录最近3个活跃的日期，每天只记录一次
     */
    private void recordDailyActive() {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                int hasScored = KVSysConfigStorage.getInstance().getInt("sys_already_scored", 0);
                int cancelTime = KVSysConfigStorage.getInstance().getInt("sys_score_guide_cancel_times", 0);
                if (hasScored == 1 || cancelTime >= 2) {
                    return;
                }
                long time = StringUtils2.toDayMillis(new Date());
                if (lastActiveDay == time) {
                    return;
                }
                String previousTime = String.valueOf(time);
                String dailyActiveTime = KVSysConfigStorage.getInstance().getString("sys_daily_active_time");
                if (!TextUtils.isEmpty(dailyActiveTime)) {
                    // Example: "d1,d2,d3" with a new day d4 drops the text up to and including the
                    // first comma, giving "d2,d3,d4". With fewer than three entries the new day is
                    // simply appended.
                    if (!dailyActiveTime.contains(previousTime)) {
                        String[] activeDays = dailyActiveTime.split(",");
                        if (activeDays.length < 3) {
                            dailyActiveTime = dailyActiveTime.concat(",").concat(previousTime);
                        } else {
                            dailyActiveTime = dailyActiveTime.substring(dailyActiveTime.indexOf(",") + 1, dailyActiveTime.length()).concat(",").concat(previousTime);
                        }
                        KVSysConfigStorage.getInstance().setString("sys_daily_active_time", dailyActiveTime);
                    }
                } else {
                    dailyActiveTime = previousTime;
                    KVSysConfigStorage.getInstance().setString("sys_daily_active_time", previousTime);
                }
                Logger2.d("ScoreGuide", "dailyActiveTime = " + dailyActiveTime);
                // Set even when the day was already in the string, so later foreground events the
                // same day return early without reading storage.
                lastActiveDay = time;
            }
        }, "score-guide-foreground");
    }

    private void onAppBackground() {
    }

    /**
     * Does nothing when no subscription is held; otherwise disposes it and clears the field.
     */
    private void stop() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
