package com.lemon.faceu.business.notification;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.business.effect.shareguide.ShareGuideDialog;
import com.lemon.faceu.business.effect.shareguide.ShareStickConfig;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.facade.R;
import com.lm.components.utils.StringUtils2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture saved from the camera's picture page counts toward the score guide, which shows on the
 * 7th save when the user was active on 3 days of the week; the share-to-unlock guide shows when the
 * remote share-guide config holds an unused item for the current effect.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuidesAfterPictureSaveTest {

    static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private KVSysConfigStorage kv;
    private String savedDir;

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(5);
        }
        ShadowCamera.clearCameraInfo();
        if (kv == null) {
            return;
        }
        kv.setString(20143, savedDir);
        kv.setInt("sys_picture_save_times", 0);
        kv.setLong("sys_score_guide_last_show_time", 0L);
        kv.setString("sys_daily_active_time", "");
        onWorker(new Runnable() {
            @Override
            public void run() {
                ShareStickConfig.Companion.getInstance().updateConfig("{\"sticker\":[]}");
            }
        });
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void seventhSaveShowsTheScoreGuideAndAnUnusedConfigTheShareGuide() throws Exception {
        File saveDir = tmp.newFolder("camera");
        com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.resetTapLimit();
        AppStartTest.startApp();
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(40);
        MainActivity activity = controller.get();
        kv = KVSysConfigStorage.getInstance();
        savedDir = kv.getString(20143, null);
        kv.setString(20143, saveDir.getAbsolutePath());
        long today = StringUtils2.toDayMillis(new Date());
        kv.setString("sys_daily_active_time", (today - 5 * DAY) + "," + (today - 2 * DAY) + "," + today);
        kv.setInt("sys_picture_save_times", 6);
        kv.setInt("sys_already_scored", 0);
        kv.setInt("sys_score_guide_cancel_times", 0);
        kv.setLong("sys_score_guide_last_show_time", 0L);
        // the remote setting "share_guide_sticker_config" names the current effect (applied off the
        // main thread, as the settings service does)
        onWorker(new Runnable() {
            @Override
            public void run() {
                ShareStickConfig.Companion.getInstance().updateConfig("{\"sticker\":[{\"effectId\":" + CaptureSettings.getTimeA()
                        + ",\"subtitle\":\"Share to unlock\",\"btntitle\":\"Share\",\"picurl\":\"\"}]}");
            }
        });

        View shutter = activity.findViewById(R.id.btn_camera_shutter);
        View inner = ((ViewGroup) shutter).getChildAt(0);
        tap(shutter, (inner.getLeft() + inner.getRight()) / 2f, (inner.getTop() + inner.getBottom()) / 2f);
        idle(60);
        tap(activity.findViewById(R.id.btn_frag_decorate_save), 1, 1);
        Dialog score = null;
        Dialog share = null;
        for (int i = 0; i < 40 && (score == null || share == null); i++) {
            idle(5);
            Thread.sleep(50);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                score = d instanceof ScoreGuideConfirmDialog && d.isShowing() ? d : score;
                share = d instanceof ShareGuideDialog && d.isShowing() ? d : share;
            }
        }
        assertEquals(1, saveDir.list().length);
        assertEquals(7, kv.getInt("sys_picture_save_times", 0));
        assertNotNull("score guide shown on the 7th save", score);
        assertNotNull("share guide shown for the unused config item", share);
        // each shows its texts and buttons
        assertEquals(app.getString(R.string.score_guide_dialog_to_store),
                ((TextView) score.findViewById(R.id.btn_confirm_dialog_ok)).getText().toString());
        assertNotNull(score.findViewById(R.id.btn_confirm_dialog_cancel));
        assertEquals("Share to unlock", ((TextView) share.findViewById(R.id.save_sub_title)).getText().toString());
        assertEquals("Share", ((TextView) share.findViewById(R.id.btn_guide_confirm)).getText().toString());
        assertNotNull(share.findViewById(R.id.btn_close));
        final boolean[] used = {false};
        onWorker(new Runnable() {
            @Override
            public void run() {
                used[0] = ShareStickConfig.Companion.getInstance().getConfigItem(CaptureSettings.getTimeA()).isAlreadUse();
            }
        });
        assertTrue("the item is marked used", used[0]);
        // "Share now" while logged out keeps the guide up, saves nothing more and opens nothing
        share.findViewById(R.id.btn_guide_confirm).performClick();
        idle(5);
        assertTrue(share.isShowing());
        assertEquals(1, saveDir.list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void onWorker(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }
}
