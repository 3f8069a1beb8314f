package com.lemon.faceu.business.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lm.components.report.ReportHost.AppInfo;
import com.bytedance.common.utility.NetworkClient;
import com.lm.components.report.ReportHost;
import com.lm.components.report.ReportManager;
import com.lm.components.report.StatsPltf;
import com.lm.components.utils.StringUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The score guide shows after 7 saved pictures when the user was active on 3 days within a week,
 * at most once in 30 days, and never again after rating or two refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScoreGuideManagerTest {

    static final long DAY = 24L * 60 * 60 * 1000;
    KVSysConfigStorage kv;
    Activity activity;

    @Before
    public void setUp() {
        AppSettings.initialize(RuntimeEnvironment.getApplication());
        // Reports go nowhere in this test: every platform is off.
        ReportManager.getInstance().init(RuntimeEnvironment.getApplication(), false, false, new ReportHost() {
            @Override
            public boolean isEnabled(StatsPltf pltf) {
                return false;
            }

            @Override
            public Bundle getExtras() {
                return new Bundle();
            }

            @Override
            public NetworkClient getNetworkClient() {
                return null;
            }

            @Override
            public AppInfo getReporter(StatsPltf pltf) {
                return new AppInfo();
            }
        });
        kv = KVSysConfigStorage.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        long today = StringUtils2.toDayMillis(new Date());
        kv.setString("sys_daily_active_time", (today - 5 * DAY) + "," + (today - 2 * DAY) + "," + today);
    }

    private Dialog showIfNeeded(int saves) {
        ScoreGuideManager manager = new ScoreGuideManager(activity);
        for (int i = 0; i < saves; i++) {
            manager.increasePictureSaveTimes();
        }
        manager.showScoreGuideIfNeeded();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsAfterSevenSavesAndCountsACancel() {
        Dialog dialog = showIfNeeded(9);
        assertEquals(7, kv.getInt("sys_picture_save_times", 0));
        assertTrue(dialog instanceof ScoreGuideConfirmDialog);
        assertTrue(dialog.isShowing());
        assertEquals(StringUtils2.toDayMillis(new Date()), kv.getLong("sys_score_guide_last_show_time", 0L));

        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, kv.getInt("sys_score_guide_cancel_times", 0));
    }

    @Test
    public void staysHiddenWhenARuleFails() {
        assertNull(showIfNeeded(6));

        kv.setInt("sys_already_scored", 1);
        assertNull(showIfNeeded(1));
        kv.setInt("sys_already_scored", 0);

        kv.setInt("sys_score_guide_cancel_times", 2);
        assertNull(showIfNeeded(0));
        kv.setInt("sys_score_guide_cancel_times", 0);

        long today = StringUtils2.toDayMillis(new Date());
        kv.setLong("sys_score_guide_last_show_time", today - 29 * DAY);
        assertNull(showIfNeeded(0));
        kv.setLong("sys_score_guide_last_show_time", 0L);

        kv.setString("sys_daily_active_time", (today - 8 * DAY) + "," + (today - 2 * DAY) + "," + today);
        assertNull(showIfNeeded(0));
        assertFalse(kv.getInt("sys_picture_save_times", 0) < 7);
    }
}
