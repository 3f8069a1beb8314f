/*
 * Decides when to show the app-rating prompt and records the user's answer in KVSysConfigStorage.
 * increasePictureSaveTimes counts saves up to 7. showScoreGuideIfNeeded checks, in order, the
 * scored flag and cancel count, the save count, the day-level time since the last display, and the
 * three active days recorded by ScoreGuideScheduler, then shows ScoreGuideConfirmDialog. The
 * dialog's buttons write back the scored flag or a higher cancel count, which the first check of
 * later calls reads, and each click is reported as click_store_ratings_popup with its type.
 */
package com.lemon.faceu.business.notification;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.service_jsbridge.IJsBridgeService;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.StringUtils2;

import my.maya.android.sdk.service_seek.ServiceLocator;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 评分引导
 * <p>
 * 1. 需要显示评分引导的条件：
 * （1）没有评分过，且取消次数少于2次
 * （2）照片保存了7次
 * （3）距上次弹出已经超过30天
 * （4）最近3个活跃日期在一周之内
 * <p>
 * 2. 点击评分结果
 * A. 评分
 * （1）跳到商店
 * （2）记录已经评过分
 * B. 反馈
 * （1）取消次数 +1
 * （2）跳到反馈页
 * C. 外部关闭
 * （1）取消次数 +1
 */

public class ScoreGuideManager {

    /**
     * Must be an Activity, because showScoreDialog casts it.
     */
    private Context mContext;

    public ScoreGuideManager(Context context) {
        mContext = context;
    }

    /**
     * 记录照片保存次数，一共记录7次
     */
    public void increasePictureSaveTimes() {
        // The counter stops at 7, exactly the threshold the show check needs, so further saves
        // write nothing.
        int times = KVSysConfigStorage.getInstance().getInt("sys_picture_save_times", 0);
        if (times < 7) {
            times++;
            KVSysConfigStorage.getInstance().setInt("sys_picture_save_times", times);
        }
    }

    /**
     * 满足条件时显示评分引导
     */
    public void showScoreGuideIfNeeded() {
        int hasScored = KVSysConfigStorage.getInstance().getInt("sys_already_scored", 0);
        int cancelTime = KVSysConfigStorage.getInstance().getInt("sys_score_guide_cancel_times", 0);
        // Once the user has scored, or after two cancels or feedback clicks in total, the prompt
        // is never shown again.
        if (hasScored == 1 || cancelTime >= 2) {
            return;
        }

        int pictureSaveTimes = KVSysConfigStorage.getInstance().getInt("sys_picture_save_times", 0);
        if (pictureSaveTimes < 7) {
            return;
        }

        long lastShowTime = KVSysConfigStorage.getInstance().getLong("sys_score_guide_last_show_time", 0L);
        long currentTime = StringUtils2.toDayMillis(new Date());
        // 2592000000 ms is 30 × 24 × 3600 × 1000. Both times are day-rounded by toDayMillis, and
        // with the default last show time of 0 the check passes the first time.
        if (currentTime - lastShowTime < 2592000000L) {
            return;
        }

        String dailyActiveTime = KVSysConfigStorage.getInstance().getString("sys_daily_active_time");
        if (TextUtils.isEmpty(dailyActiveTime)) {
            return;
        }

        // 判断最早的和最晚的活跃日期是否在一周之内，若在，则连续活跃一周
        String[] activeDays = dailyActiveTime.split(",");
        // Fewer than three recorded days means no prompt. The entries are sorted as strings, and
        // the first and third are compared; for example, days recorded 0, 2 and 5 days apart give
        // a span of 5 days, under 7, so the dialog is shown.
        if (activeDays.length >= 3) {
            Arrays.sort(activeDays);
            long firstDay = Long.parseLong(activeDays[0]);
            long lastDay = Long.parseLong(activeDays[2]);
            if ((lastDay - firstDay) < (1000L * 60 * 60 * 24 * 7)) {
                showScoreDialog();
                Logger2.d("ScoreGuide", "show dialog--------");
            }
        }
    }

    /**
     * 显示评分引导
     */
    private void showScoreDialog() {
        // Skips showing a dialog on an Activity that is already closing.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        final ScoreGuideConfirmDialog dialog = new ScoreGuideConfirmDialog(mContext);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                launchAppDetail(mContext, null);
                KVSysConfigStorage.getInstance().setInt("sys_already_scored", 1);
                dialog.dismiss();
                reportClick("score");
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                increaseCancelTimes();
                openFeedback();
                dialog.dismiss();
                reportClick("feedback");
            }
        });
        // Cancel means the dialog was dismissed without a button, for example with the back key.
        // It counts the same as feedback toward the two-cancel limit.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                increaseCancelTimes();
                reportClick("cancel");
            }
        });
        dialog.show();
        // Stored at show time, so the 30-day gap is measured from the display, whatever the user
        // then does.
        KVSysConfigStorage.getInstance().setLong("sys_score_guide_last_show_time", StringUtils2.toDayMillis(new Date()));
        ReportManager.getInstance().reportEvent("show_store_ratings_popup", StatsPltf.TOUTIAO);
    }

    /**
     * Opens the store page through a market URI, and a non-empty pkgName pins the intent to that
     * package. If starting fails and pkgName equals the checked store package, a web store page is
     * tried instead. Errors are logged, not thrown, and the only caller passes null.
     */
    private void launchAppDetail(Context context, String pkgName) {
        try {
            Uri marketUri = Uri.parse("market://details?id=com.example.app");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            if (!TextUtils.isEmpty(pkgName)) {
                marketIntent.setPackage(pkgName);
            }
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception e) {
            if ("com.android.vending".equals(pkgName)) {
                try {
                    Uri marketUri = Uri.parse("http://play.google.com/store/apps/details?id=com.example.app");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(marketIntent);
                } catch (Exception ignore) {
                }
            }
            Logger2.e("ScoreGuide", "error at launchAppDetail :" + e.getMessage());
        }
    }

    /**
     * 吐槽/反馈
     */
    private void openFeedback() {
        // Reads the feedback URL from system config under a numeric key and opens it in the JS
        // bridge web activity.
        String url = KVSysConfigStorage.getInstance().getString(21011);
        ServiceLocator.getService(IJsBridgeService.class).openWebJsActivity(mContext, url);
    }

    /**
     * 取消，外部关闭
     */
    private void increaseCancelTimes() {
        // Has no upper cap; callers only compare the count against 2.
        int times = KVSysConfigStorage.getInstance().getInt("sys_score_guide_cancel_times", 0);
        times++;
        KVSysConfigStorage.getInstance().setInt("sys_score_guide_cancel_times", times);
    }

    private void reportClick(String type) {
        Map<String, String> extra = new HashMap<>();
        extra.put("click_type", type);
        ReportManager.getInstance().reportEvent("click_store_ratings_popup", extra, new StatsPltf[]{StatsPltf.TOUTIAO});
    }
}
