package com.lemon.faceu.upgrade;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lm.components.localserver.LocalServer;
import com.lm.components.utils.FileUtils2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeManagerTest {

    private Application app;
    private UpgradeConfig config;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        config = new UpgradeConfig() {
            @Override
            protected String getDeviceId() {
                return "device";
            }

            @Override
            protected String getInstallId() {
                return "install";
            }
        };
        config.application = app;
        config.versionCode = 5212;
        config.versionName = "5.2.1";
    }

    private void cacheInfo(int tipCode, int realCode, boolean force, String url, String md5, long savedAt) throws Exception {
        JSONObject info = new JSONObject()
                .put("tip_version_code", String.valueOf(tipCode)).put("tip_version_name", "6.0.0")
                .put("title", "New version").put("whats_new", "Faster camera")
                .put("real_version_code", String.valueOf(realCode)).put("real_version_name", "6.0.0")
                .put("download_url", url).put("force_update", force ? "1" : "0").put("md5", md5);
        app.getSharedPreferences("UpgradeInfoManager", Context.MODE_PRIVATE).edit()
                .putString("info", info.toString()).putLong("last_update_time", savedAt).commit();
    }

    /** A manager started with a newer cached version whose APK is on disk. */
    private UpgradeManager managerWithDownloadedApk() throws Exception {
        cacheInfo(6000, 6000, false, "http://127.0.0.1/app-6000.apk", "00", System.currentTimeMillis());
        File dir = new File(app.getFilesDir(), "upgrade");
        dir.mkdirs();
        new FileOutputStream(new File(dir, "app-6000.apk")).close();
        UpgradeManager manager = new UpgradeManager();
        manager.init(config);
        ShadowLooper.idleMainLooper();
        return manager;
    }

    /** Job: a newer cached version with its APK on disk shows the dialog; cancel keeps it away. */
    @Test
    public void upgradeDialogShowsForNewVersionAndCancelHoldsItBack() throws Exception {
        UpgradeManager manager = managerWithDownloadedApk();

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        manager.showUpgradeDialog(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("upgradeDialog");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.btn_upgrade_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("upgradeDialog"));

        manager.showUpgradeDialog(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("upgradeDialog"));
    }

    /** Job: after the activity is recreated under the dialog, one whole dialog shows and cancel closes it. */
    @Test
    public void upgradeDialogIsWholeAfterActivityRecreate() throws Exception {
        UpgradeManager manager = managerWithDownloadedApk();

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        manager.showUpgradeDialog(controller.get().getSupportFragmentManager());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        controller.recreate();
        manager.showUpgradeDialog(controller.get().getSupportFragmentManager());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        Fragment dialog = controller.get().getSupportFragmentManager().findFragmentByTag("upgradeDialog");
        assertEquals("New version", ((TextView) dialog.getView().findViewById(R.id.tv_upgrade_title)).getText().toString());
        dialog.getView().findViewById(R.id.btn_upgrade_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("upgradeDialog"));
    }

    /** The tip version gates the dialog; the user's per-version disable holds unless it is forced. */
    @Test
    public void dialogDecisionFollowsTipVersionDisableAndForce() throws Exception {
        cacheInfo(5212, 6000, false, "http://127.0.0.1/a.apk", "00", System.currentTimeMillis());
        UpgradeInfoManager info = new UpgradeInfoManager(config);
        assertTrue(info.hasNewVersion());
        assertFalse(info.needShowUpgradeDialog());

        cacheInfo(6000, 6000, false, "http://127.0.0.1/a.apk", "00", System.currentTimeMillis());
        info = new UpgradeInfoManager(config);
        assertTrue(info.needShowUpgradeDialog());
        info.saveDisableDialog(true);
        assertFalse(info.needShowUpgradeDialog());

        cacheInfo(6000, 6000, true, "http://127.0.0.1/a.apk", "00", System.currentTimeMillis());
        info = new UpgradeInfoManager(config);
        info.markCancelledByUser();
        assertTrue(info.needShowUpgradeDialog());
    }

    /** Cached info older than two days, or not newer than the app, is dropped. */
    @Test
    public void staleOrOldCachedInfoIsDropped() throws Exception {
        cacheInfo(6000, 6000, false, "http://127.0.0.1/a.apk", "00", System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        assertNull(new UpgradeInfoManager(config).getUpgradeInfo());

        cacheInfo(6000, 5212, false, "http://127.0.0.1/a.apk", "00", System.currentTimeMillis());
        assertNull(new UpgradeInfoManager(config).getUpgradeInfo());
    }

    /** The APK is kept only when its MD5 matches the info; a mismatch leaves nothing behind. */
    @Test
    public void downloadKeepsApkOnlyWhenMd5Matches() throws Exception {
        byte[] apk = "apk bytes".getBytes("UTF-8");
        File probe = new File(app.getCacheDir(), "probe");
        FileOutputStream out = new FileOutputStream(probe);
        out.write(apk);
        out.close();
        String md5 = FileUtils2.getFileMd5(probe.getAbsolutePath());

        LocalServer server = LocalServer.start();
        try {
            server.answer("/good.apk", 200, "application/octet-stream", apk);
            server.answer("/bad.apk", 200, "application/octet-stream", "other".getBytes("UTF-8"));
            UpgradeFileManager files = new UpgradeFileManager(config);

            cacheInfo(6000, 6000, false, server.url("/good.apk"), md5, System.currentTimeMillis());
            files.setUpgradeInfo(new UpgradeInfoManager(config).getUpgradeInfo());
            assertEquals(server.url("/good.apk"), files.downloadApk());
            assertTrue(files.hasDownloadApk());

            cacheInfo(6000, 6000, false, server.url("/bad.apk"), md5, System.currentTimeMillis());
            files.setUpgradeInfo(new UpgradeInfoManager(config).getUpgradeInfo());
            assertNull(files.downloadApk());
            assertFalse(files.hasDownloadApk());
            assertFalse(new File(new File(app.getFilesDir(), "upgrade"), "bad.apk_temp").exists());
        } finally {
            server.close();
        }
    }
}
